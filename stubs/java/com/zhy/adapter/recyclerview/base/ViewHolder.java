// Stand-in for hongyang base-adapter 3.0.3 recyclerview ViewHolder: caches child views by id, with setters.
package com.zhy.adapter.recyclerview.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Only a few of the library ViewHolder's setters are here, and each keeps the library's meaning;
 * for example, setVisible hides with GONE.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;

    public ViewHolder(Context context, View itemView) { super(itemView); mContext = context; }

    public static ViewHolder createViewHolder(Context context, View itemView) { return new ViewHolder(context, itemView); }
    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View v = mViews.get(viewId);
        if (v == null) mViews.put(viewId, v = itemView.findViewById(viewId));
        return (T) v;
    }
    public View getConvertView() { return itemView; }

    public ViewHolder setText(int viewId, String text) { ((TextView) getView(viewId)).setText(text); return this; }
    public ViewHolder setTextColorRes(int viewId, int textColorRes) { ((TextView) getView(viewId)).setTextColor(mContext.getResources().getColor(textColorRes)); return this; }
    public ViewHolder setImageResource(int viewId, int resId) { ((ImageView) getView(viewId)).setImageResource(resId); return this; }
    public ViewHolder setBackgroundRes(int viewId, int backgroundRes) { getView(viewId).setBackgroundResource(backgroundRes); return this; }
    public ViewHolder setVisible(int viewId, boolean visible) { getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE); return this; }
    public ViewHolder setProgress(int viewId, int progress, int max) {
        ProgressBar p = getView(viewId);
        p.setMax(max);
        p.setProgress(progress);
        return this;
    }
    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) { getView(viewId).setOnClickListener(listener); return this; }
}
