/*
 * Shows a tree of wrong-question chapters as nested lists. Each row binds one
 * ChapterPracticeResult, and a row with children hosts its own RecyclerView backed by a new
 * ChapterAdapter2 one level deeper that carries the same subjectId. Expansion state lives on each
 * bean's isExpansion flag, so it survives the child adapters being rebuilt on every bind. Tapping
 * a row flips that flag and rebinds the list that holds it. Only leaf rows show the practice
 * button, and its click fills the TopicClient singleton with the chapter's settings before opening
 * TopicActivity.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.CommonAdapter;
import com.drarovik.burn.bean.ChapterPracticeResult;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.tcburn.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 错题章节列表适配器，子章节以嵌套列表逐级展示
 */

public class ChapterAdapter2 extends CommonAdapter {
    /**
     * Nesting level: 0 for the top list, and each nested adapter gets its parent's value plus one.
     * It decides the connector lines and the icon size.
     */
    private int depth;
    /**
     * Passed unchanged to every nested adapter and on to TopicClient; it stays null when the
     * three-argument constructor is used.
     */
    private String subjectId;

    @Override
    protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, Object item, int position) {
        bindChapter(holder, (ChapterPracticeResult) item, position);
    }

    public ChapterAdapter2(Context context, List<ChapterPracticeResult> datas, int depth) {
        super(context, R.layout.layout_wrong_chapter_item, datas);
        this.depth = depth;
    }

    public ChapterAdapter2(Context context, List<ChapterPracticeResult> datas, int depth, String subjectId) {
        super(context, R.layout.layout_wrong_chapter_item, datas);
        this.depth = depth;
        this.subjectId = subjectId;
    }

    protected void bindChapter(com.zhy.adapter.recyclerview.base.ViewHolder holder, ChapterPracticeResult bean, int position) {
        // Only the top list trims its connector lines: the first row hides the upper line and the
        // last row hides the lower one, while nested rows always show both. With a single top row
        // the first case wins, so its lower line stays visible.
        if (position == 0 && depth == 0) {
            holder.getView(R.id.v_line_top).setVisibility(View.INVISIBLE);
            holder.getView(R.id.v_line_bottom).setVisibility(View.VISIBLE);
        } else if (position == getSize() - 1 && depth == 0){
            holder.getView(R.id.v_line_top).setVisibility(View.VISIBLE);
            holder.getView(R.id.v_line_bottom).setVisibility(View.INVISIBLE);
        } else {
            holder.getView(R.id.v_line_top).setVisibility(View.VISIBLE);
            holder.getView(R.id.v_line_bottom).setVisibility(View.VISIBLE);
        }

        // The toggle changes the bean, not the view. notifyDataSetChanged on the adapter that owns
        // this row then rebinds it, which rebuilds the child list with the new visibility.
        holder.itemView.setOnClickListener(v -> {
            bean.isExpansion = !bean.isExpansion;
            notifyDataSetChanged();
        });
        // 具体章节名字
        holder.setText(R.id.tv_name, bean.title);
        // 分配显示字体规格样式
        String charNumber = "总题: " + bean.error_prone;
        // For a count of 12 the text is "总题: 12", six characters long. The span covers indices 3
        // to 6, so the space and the number take the primary color and the label keeps its own.
        SpannableString spannableString = new SpannableString(charNumber);
        spannableString.setSpan(new ForegroundColorSpan
                        (android.support.v4.content.ContextCompat.getColor(mContext, R.color.colorPrimary)), 3,
                spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ((TextView) holder.getView(R.id.tv_number)).setText(spannableString);
        // 开始做题
        View viewButton = holder.getView(R.id.btn_practice);
        viewButton.setOnClickListener(v -> {
            // The visibility test stops the listener from acting on rows that have children, where
            // the button is set INVISIBLE below.
            if (v.getVisibility() == View.VISIBLE) {
                // A chapter with childnum "0" and a zero error-prone count has nothing to
                // practise, so it only gets a toast. Otherwise the request parameters are the
                // agency id and this chapter's id.
                if (bean.getChildnum().equals("0") && bean.error_prone == 0) {
                    ToastUtils.showShort("该科目下没有高频错题！");
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("app_random_id", App.getAgencyId());
                    map.put("id", bean.id);
                    startPractice(bean, map);
                }
            }
        });
        // 大图标是否显示与加载
        ImageView iv_icon = holder.getView(R.id.iv_icon);
        ViewGroup.LayoutParams layoutParams = iv_icon.getLayoutParams();
        // Every branch sets the icon, its size, the child list and the button, because recycled
        // holders keep whatever an earlier row left on them.
        if (ListUtils.isEmpty(bean.child)) {
            //没有下一级了
            iv_icon.setImageResource(R.mipmap.sjmrxg);
            layoutParams.height = com.blankj.utilcode.util.SizeUtils.dp2px(14.0F);
            layoutParams.width = com.blankj.utilcode.util.SizeUtils.dp2px(14.0F);
            iv_icon.setLayoutParams(layoutParams);
            holder.setVisible(R.id.rv_chidren, false);
            viewButton.setVisibility(View.VISIBLE);
        } else {
            //大图标是否展开与选择
            if (bean.isExpansion) {
                iv_icon.setImageResource(R.mipmap.yjzkxg);
            } else {
                iv_icon.setImageResource(R.mipmap.yjssxg);
            }
            // Top-level parent rows get a larger 22dp icon; parents deeper in the tree use the
            // same 14dp size as leaves.
            if (depth == 0) {
                layoutParams.height = com.blankj.utilcode.util.SizeUtils.dp2px(22.0F);
                layoutParams.width = com.blankj.utilcode.util.SizeUtils.dp2px(22.0F);
            } else {
                layoutParams.height = com.blankj.utilcode.util.SizeUtils.dp2px(14.0F);
                layoutParams.width = com.blankj.utilcode.util.SizeUtils.dp2px(14.0F);
            }
            iv_icon.setLayoutParams(layoutParams);
            //有子章节时隐藏做题按钮
            viewButton.setVisibility(View.INVISIBLE);
            //嵌套RecyclerView
            RecyclerView rv_chidren = holder.getView(R.id.rv_chidren);
            rv_chidren.setLayoutManager(new LinearLayoutManager(mContext));
            rv_chidren.setAdapter(new ChapterAdapter2(mContext, bean.child, depth + 1, subjectId));
            rv_chidren.setVisibility(bean.isExpansion ? View.VISIBLE : View.GONE);
        }
    }

    //开始做题
    private void startPractice(ChapterPracticeResult bean, Map<String, Object> map) {
        // Every setting for the session is written into the TopicClient singleton before the
        // activity starts. The first call resets the stored topic to null, and the chapter id,
        // name and record id come from the bean.
        TopicClient.getInstance().
                                setmTopic(null).
                                setSubjectId(subjectId).
                                setIsUnified(-1).
                                setCurrentIndex(0).
                                setCnID(bean.id).
                                setCnName(bean.title).
                                setUrl(R.string.api_get_east_wrong_url).
                                setPam(map).
                                setmClass(TopicBean[].class).
                                setSubmit_url(R.string.api_submit_east_wrong_url).
                                setMode(16).
                                setPracticeMode(true).
                                setContinue(false).
                                setTimer(0L).
                                setOldShowAnswer(true).
                                setRord(true).
                                setLocation(false).
                                setDialog(true).
                                setRealSourceName("error_prone").
                                setRealSourceId("0").
                                setScore(0).
                                setRecordId(String.valueOf(bean.record_id));

        // The intent carries no extras; all the settings are left on TopicClient above.
        mContext.startActivity(new Intent(mContext, TopicActivity.class));
    }
}
