/*
 * Shows a tree of chapters in which each row binds one ChapterPracticeResult. A chapter with
 * children nests another ChapterAdapter one level deeper in its own RecyclerView and passes on
 * subjectId and the purchase flag. Tapping a row flips the expansion flag stored on the item and
 * rebinds the list. A leaf row shows a lock, a practice or redo button, or a continue button,
 * depending on purchase, free status and saved progress. Either button fills the shared
 * TopicClient singleton with request and mode settings and then starts TopicActivity.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allen.library.SuperButton;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseRecyclerAdapter;
import com.drarovik.burn.bean.ChapterPracticeResult;
import com.drarovik.burn.bean.TopicParentBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.tcburn.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
* 类说明：章节列表适配器
*/
public class ChapterAdapter extends BaseRecyclerAdapter {
	/**
	 * Nesting depth: 0 for the top list and one more for each child adapter built below; it
	 * decides the edge-line rule and the icon size.
	 */
	private int level;
	private String subjectId;
	/**
	 * Handed to every child adapter when that adapter is built, so a change reaches nested levels
	 * only on the next bind.
	 */
	private boolean purchased;
	
	@Override
	protected void convert(ViewHolder holder, Object item, int position) {
		// Items must be ChapterPracticeResult, or this cast throws.
		bindChapter(holder, (ChapterPracticeResult) item, position);
	}
	
	public void setPurchased(boolean purchased) {
		// Does not rebind by itself; the caller must notify the adapter to redraw locks and
		// buttons.
		this.purchased = purchased;
	}
	
	/**
	 * This constructor leaves subjectId null.
	 */
	public ChapterAdapter(Context context, List<ChapterPracticeResult> list, int level, boolean purchased) {
		super(context, R.layout.layout_shop_chapter_item, list);
		this.level = level;
		this.purchased = purchased;
	}
	
	public ChapterAdapter(Context context, List<ChapterPracticeResult> list, int level, String subjectId, boolean purchased) {
		super(context, R.layout.layout_shop_chapter_item, list);
		this.level = level;
		this.subjectId = subjectId;
		this.purchased = purchased;
	}
	
	protected void bindChapter(ViewHolder holder, ChapterPracticeResult item, int position) {
		boolean is_free = item.getIs_free();
		
		/*设置顶部和底部岗线*/
		if (position == 0 && level == 0) {
			holder.getView(R.id.v_line_top).setVisibility(View.INVISIBLE);
			holder.getView(R.id.v_line_bottom).setVisibility(View.VISIBLE);
		} else if (position == getSize() - 1 && level == 0) {
			holder.getView(R.id.v_line_top).setVisibility(View.VISIBLE);
			holder.getView(R.id.v_line_bottom).setVisibility(View.INVISIBLE);
		} else {
			holder.getView(R.id.v_line_top).setVisibility(View.VISIBLE);
			holder.getView(R.id.v_line_bottom).setVisibility(View.VISIBLE);
		}
		
		/*显示展开*/
		holder.itemView.setOnClickListener(v -> {
			// The flag lives on the item, so it survives view recycling and the child adapter
			// being rebuilt; notifyDataSetChanged rebinds every row of this list.
			item.isExpansion = !item.isExpansion;
			notifyDataSetChanged();
		});
		
		holder.setText(R.id.tv_name, item.title);
		holder.setProgress(R.id.progress, item.getCount(), item.getItem_num());
		
		SpannableString text = new SpannableString(item.getCount() + "/" + item.getItem_num());
		// Only the done count is coloured: for "7/20" the span covers index 0 to 1, the length of
		// "7".
		text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorPrimary)), 0, item.getCount().toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		((TextView) holder.getView(R.id.tv_number)).setText(text);
		
		holder.getView(R.id.btn_continue).setOnClickListener(v -> {
			// A hidden button can still hold the listener from an earlier bind, so clicks on a
			// non-visible button are ignored.
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			// 继续练习
			Map<String, Object> paramMap = new HashMap<>();
			paramMap.put("app_random_id", App.getAgencyId());
			paramMap.put("id", item.id);
			// Continue sends the item's own status as "again" and its record_id, while start
			// practice below always sends again=1 and no record id.
			paramMap.put("again", item.status);
			paramMap.put("record_id", item.record_id);
			startPractice(item, paramMap);
		});
		holder.getView(R.id.btn_practice).setOnClickListener(v -> {
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			// 开始练习
			Map<String, Object> paramMap = new HashMap<>();
			paramMap.put("app_random_id", App.getAgencyId());
			paramMap.put("id", item.id);
			paramMap.put("again", 1);
			startPractice(item, paramMap);
		});
		
		/*显示展开/收起图标（大小） */
		ImageView iv_icon = holder.getView(R.id.iv_icon);
		ViewGroup.LayoutParams layoutParams = iv_icon.getLayoutParams();
		
		// A chapter without children is a leaf: it gets the small 14dp icon, a hidden child list
		// and the action buttons.
		if (ListUtils.isEmpty(item.child)) {
			iv_icon.setImageResource(R.mipmap.sjmrxg);
			layoutParams.height = SizeUtils.dp2px(14);
			layoutParams.width = SizeUtils.dp2px(14);
			iv_icon.setLayoutParams(layoutParams);
			
			/*隐藏子列表*/
			holder.setVisible(R.id.rv_chidren, false);
			
			SuperButton practice_Btn = holder.getView(R.id.btn_practice);
			
			/*如果是未购买且不是免费的*/
			if (!purchased && !is_free) {
				practice_Btn.setVisibility(View.GONE);
				holder.getView(R.id.btn_continue).setVisibility(View.GONE);
				holder.setVisible(R.id.iv_locked, true);
			} else {
				/*隐藏锁*/
				holder.setVisible(R.id.iv_locked, false);
				practice_Btn.setVisibility(View.VISIBLE);
				
				// A record_id of 0 means no saved attempt and shows "练习"; a finished attempt, with
				// count equal to item_num, shows "重做" and keeps the button's earlier styling; a
				// partial attempt shows only the continue button.
				if (item.record_id == 0) {
					practice_Btn.setText("练习");
					practice_Btn.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
					practice_Btn.setShapeStrokeColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark)).setUseShape();
					holder.getView(R.id.btn_continue).setVisibility(View.GONE);
				} else if (item.getCount().equals(item.getItem_num())) {
					practice_Btn.setText("重做");
					holder.getView(R.id.btn_continue).setVisibility(View.GONE);
				} else {
					practice_Btn.setVisibility(View.GONE);
					holder.getView(R.id.btn_continue).setVisibility(View.VISIBLE);
				}
			}
		} else {
			/*隐藏锁和按钮*/
			holder.setVisible(R.id.iv_locked, false);
			holder.getView(R.id.btn_continue).setVisibility(View.GONE);
			// INVISIBLE keeps the practice button's layout space in parent rows, unlike the
			// continue button, which is removed.
			holder.getView(R.id.btn_practice).setVisibility(View.INVISIBLE);
			/*设置子列表大小、图标*/
			iv_icon.setImageResource(item.isExpansion ? R.mipmap.yjzkxg : R.mipmap.yjssxg);
			layoutParams.height = SizeUtils.dp2px(level == 0 ? 22 : 14);
			layoutParams.width = SizeUtils.dp2px(level == 0 ? 22 : 14);
			iv_icon.setLayoutParams(layoutParams);
			
			RecyclerView nextRv = holder.getView(R.id.rv_chidren);
			nextRv.setLayoutManager(new LinearLayoutManager(mContext));
			// A new child adapter is built on every bind over the item's child list; the
			// five-argument constructor carries subjectId to every depth.
			nextRv.setAdapter(new ChapterAdapter(mContext, item.child, level + 1, subjectId, purchased));
			nextRv.setVisibility(item.isExpansion ? RecyclerView.VISIBLE : RecyclerView.GONE);
		}
		
		// 当点击锁时
		holder.setOnClickListener(R.id.iv_locked, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToastUtils.showShort("请先购买题库！");
			}
		});
	}
	
	/**开始练习*/
	private void startPractice(ChapterPracticeResult item, Map<String, Object> paramMap) {
		// Clears the current topic and sets chapter practice on the singleton: fetch and submit
		// URLs from string resources, practice mode on, timer and score zero, and the record id as
		// text ("0" for a fresh start); TopicActivity starts only after every setting is in place.
		TopicClient.getInstance().setmTopic(null)
		.setSubjectId(subjectId)
		.setIsUnified(0)
		.setCurrentIndex(0)
		.setCnID(item.id)
		.setCnName(item.title)
		.setUrl(R.string.api_chapter_paper_url)    //试题url
		.setPam(paramMap)    //参数
		.setmClass(TopicParentBean.class)
		.setSubmit_url(R.string.api_chapter_record_url)    //提交url
		.setMode(0)
		.setPracticeMode(true)    //练习模式
		.setContinue(true)
		.setTimer(0)
		.setOldShowAnswer(false)
		.setRord(false)
		.setLocation(true)
		.setDialog(true)
		.setScore(0)
		.setRealSourceId(item.id)
		.setRealSourceName("knowledge_record")
		.setRecordId(String.valueOf(item.record_id));
		mContext.startActivity(new Intent(mContext, TopicActivity.class));
	}
}
