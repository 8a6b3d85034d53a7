/*
 * Draws a knowledge-point table in which each row's progress bars are scaled against a shared
 * maxValue. A tip showing accuracy and name appears only on a clicked row. A click clears
 * isClicked on every item and then sets it on the tapped one, so at most one tip is visible after
 * the redraw. The tip is shifted right in proportion to the row's total.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarovik.burn.base.CommonAdapter2;
import com.drarovik.burn.bean.KnowledgePointBean;
import com.drarovik.burn.view.RowItmeViewLayout;
import com.drarovik.tcburn.R;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class KnowledgePointTableAdapter extends CommonAdapter2<KnowledgePointBean> {
    /**
     * Scale for every row. It is truncated to int for setProgress and used as a double divisor for
     * the tip offset, so it needs to be non-zero.
     */
    private double maxValue ;

    public KnowledgePointTableAdapter(Context context, List<KnowledgePointBean> datas,double maxValue) {
        super (context, R.layout.item_table_content_view, datas);
     this.maxValue = maxValue;
    }


    @Override
    protected void convert(ViewHolder holder, final KnowledgePointBean pointBean, final int positon) {
        LinearLayout ll_tip = holder.getView(R.id.ll_tip);
        RowItmeViewLayout rowItmeViewLayout = holder.getView(R.id.row_content);
        // Recycled rows keep their old bars, so they are cleared before new progress is drawn.
        rowItmeViewLayout.clearAllProgress();
        if (positon%2==0){
            rowItmeViewLayout.setBackgroundColor(Color.parseColor("#F8F8F8"));
        }else{
            rowItmeViewLayout.setBackgroundResource(R.color.white);
        }
        holder.setText(R.id.tv_percent,"正确率" + pointBean.getAccuracy() +pointBean.name);
        if (pointBean.isClicked){
            holder.setVisible(R.id.ll_tip,true);
        }else{
            holder.setVisible(R.id.ll_tip,false);
        }
        rowItmeViewLayout.setProgress(pointBean.total_num,pointBean.right,(int) maxValue);
        // Copies the tip's current layout params so that only the margins change.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ll_tip.getLayoutParams());
        //设置左边距
        int LeftMargin=com.blankj.utilcode.util.SizeUtils.dp2px(6 +(int)(pointBean.total_num /maxValue*100));
        int tipHeight = ll_tip.getMeasuredHeight();
        int topHeight = (rowItmeViewLayout.getMeasuredHeight() - tipHeight)/2;
        layoutParams.setMargins(LeftMargin, 5, 0, 0);
        ll_tip.setLayoutParams(layoutParams);
        // Clears every item's flag before setting the tapped one, so only one tip stays open.
        holder.setOnClickListener(R.id.row_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i =0;i < mDatas.size(); i++ ){
                    mDatas.get(i).isClicked = false;
                }
                pointBean.isClicked = true;
                notifyDataSetChanged();
            }
        });
    }
}
