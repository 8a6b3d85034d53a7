/*
 * Fixes the creation order for every screen: mContext is set, the layout from getContentView() is
 * inflated, and then initEvery() runs, so subclasses can find views and start requests there.
 * initEvery does nothing by default.
 */
package com.drarovik.burn.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 基类 Activity：设置布局后调用 initEvery()
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getContentView());
        initEvery();
    }

    protected abstract int getContentView();

    protected void initEvery() {
    }

    public void openActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }
}
