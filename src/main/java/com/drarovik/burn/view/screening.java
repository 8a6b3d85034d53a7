/*
 * Filter popup that shows one of two modes, chosen by type. Type 0 shows two three-column grids of
 * type and subject options, and any other value shows one grid of years; each grid's adapter
 * records the tapped position. The constructor inflates the layout, wires the grids for the chosen
 * mode and builds an inner CustomPopWindow around the view. showView then appends the given
 * options and drops that inner window below tv_top_name. The choice is kept in each adapter's
 * public selectorPosition.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.burn.base.CommonAdapter;
import com.drarovik.burn.utils.CustomPopWindow;
import com.drarovik.tcburn.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选弹窗
 */

public class screening extends CustomPopWindow {

    /**
     * This is the window that is actually shown; showView never displays this object's own popup.
     */
    public final CustomPopWindow customPopWindow;

    /**
     * These lists are created once and handed to the adapters. showView appends to them, so later
     * calls add entries after the earlier ones.
     */
    private List<String> typeList = new ArrayList<>();
    private List<String> subjectList = new ArrayList<>();
    private List<String> yearList = new ArrayList<>();

    /**
     * Only the adapters for the chosen mode are built. In year mode typeAdapter and subjectAdapter
     * stay null, and in type 0 yearAdapter does.
     */
    public TypeAdapter typeAdapter;
    public SubjectAdapter subjectAdapter;
    private YearAdapter yearAdapter;
    public View tv_top_name;
    public int type = 0;// 0:组合 否则年份
    public View view;


    public screening(Context context, final View tv_top_name, int type) {
        super(context);
        this.tv_top_name = tv_top_name;
        this.type = type;
        // Inflated without a parent, so the root's layout params are ignored and the window size
        // comes from the builder below.
        view = LayoutInflater.from(context).inflate(R.layout.layout_popw_screening, null);
        final LinearLayout typeOneLayout = (LinearLayout) view.findViewById(R.id.type_one);
        final LinearLayout typeTwoLayout = (LinearLayout) view.findViewById(R.id.type_two);
        TextView tvSure = (TextView) view.findViewById(R.id.tv_sure);
        RecyclerView rcType = (RecyclerView) view.findViewById(R.id.rc_type);
        RecyclerView rcSubject = (RecyclerView) view.findViewById(R.id.rc_subject);
        RecyclerView rcYear = (RecyclerView) view.findViewById(R.id.rc_year);
        // Only the views for the chosen mode get layout managers and adapters; the other section
        // is hidden with GONE.
        if (type == 0) {
            rcType.setLayoutManager(new GridLayoutManager(context, 3));
            rcSubject.setLayoutManager(new GridLayoutManager(context, 3));

            typeAdapter = new TypeAdapter(context, R.layout.layout_simulation_item_gridview, typeList);
            rcType.setAdapter(typeAdapter);
            subjectAdapter = new SubjectAdapter(context, R.layout.layout_simulation_item_gridview, subjectList);
            rcSubject.setAdapter(subjectAdapter);

            typeOneLayout.setVisibility(View.VISIBLE);
            typeTwoLayout.setVisibility(View.GONE);
        } else {
            rcYear.setLayoutManager(new GridLayoutManager(context, 3));
            yearAdapter = new YearAdapter(context, R.layout.layout_simulation_item_gridview, yearList);
            rcYear.setAdapter(yearAdapter);

            typeOneLayout.setVisibility(View.GONE);
            typeTwoLayout.setVisibility(View.VISIBLE);
        }


        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                } else {
                }
            }
        });

        // Width always matches the parent. Height fills the screen for the two-grid mode and wraps
        // the shorter year grid otherwise.
        customPopWindow = new CustomPopWindowBuilder(context)
                .setView(view)//显示的布局
                .size(ViewGroup.LayoutParams.MATCH_PARENT, type == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT)//设置宽高
                .setFocusable(false)
                .create();

    }

    /**
     * Used with type 0. It appends to the lists without calling notifyDataSetChanged.
     */
    public void showView(List<String> typeList, List<String> subjectList) {
        this.typeList.addAll(typeList);
        this.subjectList.addAll(subjectList);
        if (customPopWindow != null) {
            customPopWindow.showAsDropDown(tv_top_name);
        }
    }

    /**
     * Year-mode counterpart of the method above, with the same append behaviour.
     */
    public void showView(List<String> yearList) {
        this.yearList.addAll(yearList);
        if (customPopWindow != null) {
            customPopWindow.showAsDropDown(tv_top_name);
        }
    }


    public class TypeAdapter extends CommonAdapter<String> {
        /**
         * -1 means nothing is selected, since adapter positions start at 0.
         */
        public int selectorPosition = -1;

        public TypeAdapter(Context context, int layoutId, List<String> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, final String s, final int position) {
            holder.setText(R.id.tv_name, s);
            // The blue background marks the selected row and the grey one marks all the others.
            if (selectorPosition == position) {
                holder.setBackgroundRes(R.id.tv_name, R.drawable.answer_1e82d2_bg);
            } else {
                holder.setBackgroundRes(R.id.tv_name, R.drawable.answer_dfdfdf_bg);
            }
            holder.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectorPosition = position;
                    // Rebinding every row clears the old highlight. Selecting 2 and then 0 redraws
                    // row 2 with the grey background.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public class SubjectAdapter extends CommonAdapter<String> {
        /**
         * Single selection, the same as TypeAdapter, but kept apart so the subject choice is
         * independent of the type choice.
         */
        public int selectorPosition = -1;

        public SubjectAdapter(Context context, int layoutId, List<String> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, final String s, final int position) {
            holder.setText(R.id.tv_name, s);
            if (selectorPosition == position) {
                holder.setBackgroundRes(R.id.tv_name, R.drawable.answer_1e82d2_bg);
            } else {
                holder.setBackgroundRes(R.id.tv_name, R.drawable.answer_dfdfdf_bg);
            }
            holder.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectorPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
    }

    public class YearAdapter extends CommonAdapter<String> {
        public int selectorPosition = -1;

        public YearAdapter(Context context, int layoutId, List<String> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, final String s, final int position) {
            holder.setText(R.id.tv_name, s);
            holder.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the position is recorded; year rows get no highlight because this
                    // convert sets no background.
                    selectorPosition = position;
                }
            });
        }
    }

}
