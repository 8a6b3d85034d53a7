/*
 * Binds each exam category as a row with a name, a left image and a grid of its exams. Each grid
 * is driven by an ExamAdapter that receives this adapter's goodsType as its click type, and a
 * category whose name contains "已购买" gets the purchased form of ExamAdapter. The image is chosen
 * by mapping the category name to one of five known indices. It is then either loaded from the
 * icon URL with a local placeholder or set directly from local resources.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarovik.burn.base.CommonAdapter;
import com.drarovik.burn.bean.TheTestTypeResult;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.view.NonScrollGridView;
import com.drarovik.tcburn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 考试类型列表适配器
 */
public class TestTypeAdapter extends CommonAdapter {

    /**
     * Forwarded to every ExamAdapter as its action type, which decides what tapping an exam does.
     */
    private String goodsType = "";

    @Override
    protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, Object item, int position) {
        bindTestType(holder, (TheTestTypeResult) item, position);
    }

    /**
     * Starts with an empty list, so rows must be supplied later through the base adapter.
     */
    public TestTypeAdapter(Context context, String type) {
        super(context, R.layout.layout_the_text_type_item, new ArrayList<>());
        this.goodsType = type;
    }

    public TestTypeAdapter(Context context, String type, List<TheTestTypeResult> dataList) {
        super(context, R.layout.layout_the_text_type_item, dataList);
        this.goodsType = type;
    }

    protected void bindTestType(com.zhy.adapter.recyclerview.base.ViewHolder holder, TheTestTypeResult bean, int position) {
        //考试分类名称
        holder.setText(R.id.tv_name_type, bean.name);
        //当前分类考试列表
        NonScrollGridView nonScrollGridView = holder.getView(R.id.gv_life);
        // An empty exam list hides the grid; otherwise a new ExamAdapter is created on each bind.
        if (!ListUtils.isEmpty(bean.exam)) {
            nonScrollGridView.setVisibility(View.VISIBLE);
            // The purchased check is a substring test, so "已购买题库" and any other name containing
            // "已购买" get the purchased grid.
            if (bean.name.contains("已购买")) {
                ExamAdapter adapter = new ExamAdapter(mContext, bean.exam, goodsType, true);
                nonScrollGridView.setAdapter(adapter);
            } else {
                ExamAdapter adapter = new ExamAdapter(mContext, bean.exam, goodsType);
                nonScrollGridView.setAdapter(adapter);
            }
            // 去掉条目点击时的选中背景
            nonScrollGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        } else {
            nonScrollGridView.setVisibility(View.GONE);
        }
        ImageView iv_left = holder.getView(R.id.iv_left);
        //大图标
        if (!ListUtils.isEmpty(bean.icon)) {
            String typeName = bean.name;
            int type;
            // Maps the five known names to 0 through 4 and anything else to -1; for example,
            // "建筑工程" gives 2.
            switch (typeName) {
                case "已购买题库":
                    type = 0;
                    break;
                case "财会经济":
                    type = 1;
                    break;
                case "建筑工程":
                    type = 2;
                    break;
                case "职业资格":
                    type = 3;
                    break;
                case "医学考试":
                    type = 4;
                    break;
                default:
                    type = -1;
                    break;
            }
            int placeholder;
            // Index -1 shares case 1's image through the default label, so an unknown category
            // with an icon URL still gets a placeholder. The same image is the error image if
            // loading fails.
            switch (type) {
                case 0:
                    placeholder = R.mipmap.ygmtk;
                    break;
                case 1:
                default:
                    placeholder = R.mipmap.ckjj;
                    break;
                case 2:
                    placeholder = R.mipmap.jzgc;
                    break;
                case 3:
                    placeholder = R.mipmap.zyzg;
                    break;
                case 4:
                    placeholder = R.mipmap.yxks;
                    break;
            }
            // The ALL disk strategy keeps loaded icons on disk, and the low priority lets other
            // image loads go first.
            Glide.with(mContext).load(bean.icon).
                                      placeholder(placeholder).
                                      priority(Priority.LOW).
                                      error(placeholder).
                                      diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_left);
        } else {
            // Same mapping as above, used when the category has no icon URL.
            String typeName = bean.name;
            int type;
            switch (typeName) {
                case "已购买题库":
                    type = 0;
                    break;
                case "财会经济":
                    type = 1;
                    break;
                case "建筑工程":
                    type = 2;
                    break;
                case "职业资格":
                    type = 3;
                    break;
                case "医学考试":
                    type = 4;
                    break;
                default:
                    type = -1;
                    break;
            }
            // Without an icon URL, a category outside the five shows no image.
            switch (type) {
                case 0:
                    iv_left.setImageResource(R.mipmap.ygmtk);
                    break;
                case 1:
                    iv_left.setImageResource(R.mipmap.ckjj);
                    break;
                case 2:
                    iv_left.setImageResource(R.mipmap.jzgc);
                    break;
                case 3:
                    iv_left.setImageResource(R.mipmap.zyzg);
                    break;
                case 4:
                    iv_left.setImageResource(R.mipmap.yxks);
                    break;
                default:
                    // Clearing the drawable matters because a recycled row may still show a
                    // previous category's image.
                    iv_left.setImageDrawable(null);
                    break;
            }
        }
    }
}
