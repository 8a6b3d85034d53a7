/*
 * Splits fragment setup across lifecycle steps. onAttach stores the context, and onCreateView
 * inflates getLayoutId() into mRootView and then calls initData. onViewCreated calls initView and
 * then loadData, and onActivityCreated calls loadData2. Only getLayoutId and initView must be
 * overridden; the other hooks default to doing nothing.
 */
package com.drarovik.burn.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基类 Fragment：onViewCreated 中 initView() + loadData()，onActivityCreated 中 loadData2()
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initData();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        loadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData2();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected void initData() {
    }

    protected void loadData() {
    }

    protected void loadData2() {
    }
}
