/*
 * Lists downloaded papers for batch deletion and for offline practice. Selection lives on each
 * PaperBean's check flag: a row click toggles it and redraws only that row's image, selectAll sets
 * every flag, and getCheckedPapers and deleteChecked read the flags. Practice configures
 * TopicClient for a local paper with no URL or params, loads the paper's topics into TopicHelper
 * and opens the paper detail screen.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.view.View;

import com.drarovik.burn.activity.practise.PaperDatailAct;
import com.drarovik.burn.base.BaseRecyclerAdapter;
import com.drarovik.burn.bean.PaperBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicHelper;
import com.drarovik.burn.utils.LoadingDialog;
import com.drarovik.burn.utils.OfflinePaperCache;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.tcburn.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/** 
* 类说明：离线试卷列表适配器
*/
public class OfflinePaperAdapter extends BaseRecyclerAdapter {
	/**
	 * Controls whether the check image is shown in every row; it applies on the next bind.
	 */
	private boolean showOffline = false;
	/**
	 * Records only the last value given to selectAll; single row clicks do not change it.
	 */
	public boolean allChecked;
	
	@Override
	protected void convert(ViewHolder holder, Object item, int position) {
		fillPaperItem(holder, (PaperBean) item, position);
	}
	
	public OfflinePaperAdapter(Context context) {
		super(context, R.layout.rv_item_offline, new ArrayList<>());
	}
	
	public void setShowOffline(boolean showOffline) {
		this.showOffline = showOffline;
	}
	
	public void selectAll(boolean isChecked) {
		allChecked = isChecked;
		// Only the flags change here; the caller must refresh the list to redraw the check images.
		for (int i = 0; i < mDatas.size(); i++) {
			PaperBean paperBean = (PaperBean) mDatas.get(i);
			paperBean.ischeck = isChecked;
		}
	}
	
	protected void fillPaperItem(ViewHolder holder, PaperBean bean, int position) {
		holder.setVisible(R.id.iv_off, showOffline);
		holder.setText(R.id.tv_name, bean.name);
		holder.setText(R.id.tv_score, "总分：" + bean.score + "分");
		holder.setText(R.id.tv_time, "时间： " + bean.time + "分钟");
		holder.setImageResource(R.id.iv_off, bean.getChecked() ? R.mipmap.hover_gx : R.mipmap.mr_wgx);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isChecked = !bean.getChecked();
				bean.setIscheck(isChecked);
				
				if (isChecked) {
					// The image is set directly instead of rebinding, so the other rows are not
					// redrawn.
					holder.setImageResource(R.id.iv_off, R.mipmap.hover_gx);
				} else {
					holder.setImageResource(R.id.iv_off, R.mipmap.mr_wgx);
				}
			}
		});
		
		holder.setOnClickListener(R.id.btn_practice, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPractice(mContext, bean);
			}
		});
	}
	
	/**开始练习*/
	private void startPractice(Context ctx, PaperBean bean) {
		// Mode 2 with a null URL and null params: the questions come from bean.getTopics() instead
		// of a request, while answers still go to the paper record URL.
		TopicClient.getInstance().setIsUnified(-1)
		.setCurrentIndex(0)
		.setMode(2).setUrl(null)
		.setPam(null)
		.setSubmit_url(R.string.api_paper_record_url)
		.setContinue(false)
		.setOldShowAnswer(false)
		.setRord(true)
		.setLocation(false)
		.setDialog(true)
		.setProductId(bean.product_id);
		TopicHelper.initTopics(bean.getTopics());
		PaperDatailAct.Companion.start(ctx, bean, true);
	}

	@Override
	public long getItemId(int position) {
		// Row positions double as item ids.
		return position;
	}
	
	@Override
	public void replaceAll(List list) {
		// mDatas is cleared in place so the base adapter keeps its list; null or empty input
		// leaves the list empty.
		mDatas.clear();
		if (list != null && list.size() > 0) {
			mDatas.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	/**获取已选中的试卷*/
	public List<PaperBean> getCheckedPapers() {
		List<PaperBean> list = new ArrayList<>();
		for (int i = 0; i < mDatas.size(); i++) {
			PaperBean paperBean = (PaperBean) mDatas.get(i);
			if (paperBean.ischeck) {
				list.add(paperBean);
			}
		}
		return list;
	}
	
	/**删除选中*/
	public void deleteChecked() {
		// With nothing checked it only shows a toast; otherwise the cache drops the papers first
		// and then the same objects leave mDatas, with no notify call inside this method.
		List<PaperBean> checkedPapers = getCheckedPapers();
		if (checkedPapers.isEmpty()) {
			ToastUtils.show("请选择要删除的试卷");
		} else {
			LoadingDialog.getInstance().show(mContext, "正在删除...");
			OfflinePaperCache.getInstance().removePapers(checkedPapers);
			mDatas.removeAll(checkedPapers);
			LoadingDialog.getInstance().dismiss();
		}
	}
}
