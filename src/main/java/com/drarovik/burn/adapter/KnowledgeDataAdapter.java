/*
 * Fills a knowledge-point table, one row per KnowledgePointBean. Rows alternate between a light
 * grey and a white background. Four text cells inside the row_content layout show the name, the
 * percentage text, the total count and the right count.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.burn.base.CommonAdapter2;
import com.drarovik.burn.bean.KnowledgePointBean;
import com.drarovik.burn.view.RowItmeViewLayout;
import com.drarovik.tcburn.R;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class KnowledgeDataAdapter extends CommonAdapter2<KnowledgePointBean> {
    public KnowledgeDataAdapter(Context context, List<KnowledgePointBean> datas) {
        super(context, R.layout.item_know_data_layout, datas);
    }

    @Override
    protected void convert(ViewHolder holder, final KnowledgePointBean pointBean, final int positon) {
        LinearLayout ll_rootView = holder.getView(R.id.ll_rootView);
        // Even positions get light grey and odd positions white. Both branches set a background,
        // so recycled rows never keep the wrong stripe.
        if (positon%2==0){
            ll_rootView.setBackgroundColor(Color.parseColor("#F8F8F8"));
        }else{
            ll_rootView.setBackgroundResource(R.color.white);
        }
        RowItmeViewLayout rowItemView = holder.getView(R.id.row_content);
        // The cells are looked up inside the row_content view rather than through the holder, so
        // the layout must nest them there.
        TextView mTv_content0 = (TextView) rowItemView.findViewById(R.id.tv_content0);
        TextView mTv_content1 = (TextView) rowItemView.findViewById(R.id.tv_content1);
        TextView mTv_content2 = (TextView) rowItemView.findViewById(R.id.tv_content2);
        TextView mTv_content3 = (TextView) rowItemView.findViewById(R.id.tv_content3);
        mTv_content0.setText(pointBean.name);
        mTv_content1.setText(pointBean.getPercent());
        // Appending an empty string turns each count into a String before it is displayed.
        mTv_content2.setText(pointBean.total_num+"");
        mTv_content3.setText(pointBean.right+"");

    }
}
