/*
 * Fixes CommonAdapter's item type to Object and takes a raw List, so subclasses cast each item
 * themselves in convert.
 */
package com.drarovik.burn.base;

import android.content.Context;

import java.util.List;

/**
 * 不带泛型的 CommonAdapter，子类自行转换条目类型
 */
public abstract class BaseRecyclerAdapter extends CommonAdapter<Object> {

    public BaseRecyclerAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }
}
