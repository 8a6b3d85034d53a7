/*
 * Builds one HelpCenterFragment page per child of the tab group and keeps tabs and pager in step
 * both ways. Checking a tab moves the pager to that child's index, and swiping checks the matching
 * button.
 */
package com.drarovik.burn.activity.me;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarovik.burn.adapter.FragmentListAdapter;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.fragment.HelpCenterFragment;
import com.drarovik.tcburn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心：每个分类一页（type_id 依次为 1、2、3）
 */
public class HelpAct extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_help;
    }

    @Override
    protected void initEvery() {
        super.initEvery();
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        ViewPager pager = findViewById(R.id.vp_help);
        RadioGroup tabs = findViewById(R.id.rg_help);
        List<Fragment> pages = new ArrayList<>();
        // Every tab child becomes a page and must be a RadioButton. The index starts at 1, so page
        // 0 gets "1" and page n gets n+1.
        for (int i = 1; i <= tabs.getChildCount(); i++) {
            pages.add(HelpCenterFragment.newInstance(String.valueOf(i)));
        }
        pager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), pages));
        // Uses the checked button's position among the group's children, so tab order in the
        // layout must match page order.
        tabs.setOnCheckedChangeListener((group, id) -> pager.setCurrentItem(group.indexOfChild(group.findViewById(id))));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) tabs.getChildAt(position)).setChecked(true);
            }
        });
        ((RadioButton) tabs.getChildAt(0)).setChecked(true);
    }
}
