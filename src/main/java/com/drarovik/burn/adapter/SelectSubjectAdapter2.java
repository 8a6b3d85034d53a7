/*
 * Binds select_subject_item rows to a list whose items are cast to ChapterPracticeResult.
 * renderItem sets nothing, so each row keeps its layout exactly as inflated.
 */
package com.drarovik.burn.adapter;

import android.content.Context;

import com.drarovik.burn.base.CommonAdapter;
import com.drarovik.burn.bean.ChapterPracticeResult;
import com.drarovik.tcburn.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SelectSubjectAdapter2 extends CommonAdapter {

    public SelectSubjectAdapter2(Context context, List datas) {
        super(context, R.layout.select_subject_item, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        renderItem(holder, (ChapterPracticeResult) item, position);
    }

    protected void renderItem(ViewHolder holder, ChapterPracticeResult bean, int position) {
    }
}
