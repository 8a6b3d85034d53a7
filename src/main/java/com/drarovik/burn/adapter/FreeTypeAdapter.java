/*
 * Shows exam paper types as toggleable SuperButton chips. The list starts empty, and each chip is
 * styled from its selected flag. A tap flips only that item's flag and redraws the whole list, so
 * several types can be selected at the same time.
 */
package com.drarovik.burn.adapter;

import android.content.Context;

import com.allen.library.SuperButton;
import com.drarovik.burn.base.CommonAdapter;
import com.drarovik.burn.bean.FreePapaerBean;
import com.drarovik.tcburn.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

public class FreeTypeAdapter extends CommonAdapter {

    public FreeTypeAdapter(Context context) {
        super(context, R.layout.layout_the_text_select_item_goods, new ArrayList<FreePapaerBean.SubjectsBean.TypeBean>());
    }

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        renderItem(holder, (FreePapaerBean.SubjectsBean.TypeBean) item, position);
    }

    /**
     * Both branches set the fill, the outline and the text colour. A recycled holder therefore
     * never keeps the other state's style. Selected means a white fill with a primary-dark outline
     * and text; unselected means an interval-coloured fill and outline with black text.
     */
    protected void renderItem(ViewHolder holder, FreePapaerBean.SubjectsBean.TypeBean bean, int position) {
        SuperButton superButton = holder.getView(R.id.tv_name);
        superButton.setText(bean.getType_name());
        if (bean.isSelected()) {
            superButton.setShapeStrokeColor(mContext.getResources().getColor(R.color.colorPrimaryDark)).setShapeSolidColor(mContext.getResources().getColor(R.color.white)).setUseShape();
            superButton.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        }else {
            superButton.setShapeSolidColor(mContext.getResources().getColor(R.color.interval)).setShapeStrokeColor(mContext.getResources().getColor(R.color.interval)).setUseShape();
            superButton.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // Other items are left alone. notifyDataSetChanged rebinds every row so the tapped chip
        // picks up its new style.
        superButton.setOnClickListener(view -> {
            bean.setSelected(!bean.isSelected());
            notifyDataSetChanged();
        });
    }

}
