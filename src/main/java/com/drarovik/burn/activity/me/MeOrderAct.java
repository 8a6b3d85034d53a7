/*
 * Hosts two order pages in a pager, all orders and unpaid orders, linked to a two-button tab
 * group. The right-hand button appears only on the unpaid page and toggles that fragment's edit
 * mode, using its own text as the state. On restart the screen leaves edit mode and tells the
 * pager adapter its data changed.
 */
package com.drarovik.burn.activity.me;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarovik.burn.adapter.FragmentListAdapter;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.fragment.OfflineOrderFragment;
import com.drarovik.burn.fragment.OrderFragment;
import com.drarovik.tcburn.R;

import java.util.Arrays;

/**
 * 我的订单：全部订单、待支付（可编辑删除）
 */
public class MeOrderAct extends BaseActivity {
    private TextView editView;
    private ViewPager pager;
    /**
     * Kept as a field because the edit button calls this fragment directly.
     */
    private final OfflineOrderFragment unpaidFragment = new OfflineOrderFragment();

    @Override
    protected int getContentView() {
        return R.layout.activity_me_order;
    }

    @Override
    protected void initEvery() {
        editView = findViewById(R.id.tv_back_right);
        pager = findViewById(R.id.vp_order);
        RadioGroup tabs = findViewById(R.id.rg_tab);
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        pager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), Arrays.<Fragment>asList(new OrderFragment(), unpaidFragment)));
        // Any checked id other than rb_all selects page 1.
        tabs.setOnCheckedChangeListener((group, id) -> pager.setCurrentItem(id == R.id.rb_all ? 0 : 1));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tabs matching a swiped page; the edit button is hidden on the
                // all-orders page.
                tabs.check(position == 0 ? R.id.rb_all : R.id.rb_unpaid);
                editView.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }
        });
        editView.setOnClickListener(v -> {
            // The button text is the only record of edit state: "完成" means edit mode is on.
            boolean editing = "完成".contentEquals(editView.getText());
            // Entering edit mode is refused when there are no unpaid orders; leaving it is always
            // allowed.
            if (!editing && !unpaidFragment.hasOrders()) return;
            // setEditMode(false) 显示勾选框
            unpaidFragment.setEditMode(editing);
            setEditButtonText(editing ? "编辑" : "完成");
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 从支付页回来时退出编辑，重建两页以重新加载订单
        if ("完成".contentEquals(editView.getText())) editView.performClick();
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setEditButtonText(String text) {
        editView.setText(text);
    }
}
