/*
 * Feeds a ViewPager from a list of fragments that is kept by reference. getItem indexes into the
 * list and getCount returns its size, so the caller owns the list.
 */
package com.drarovik.burn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Fragment 列表的 ViewPager 适配器
 */

public class FragmentListAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // 始终返回 POSITION_NONE，刷新时重建页面
        return POSITION_NONE;
    }
}
