/*
 * Hosts four tab fragments under a radio group and switches between them by hiding and showing.
 * Checking a radio button drives showTab, which looks fragments up by the tag "tab" plus the index
 * and creates one only the first time it is shown, so each tab keeps its state while hidden.
 * selectTab and switchTab only check the button, so every switch goes through that same path.
 * Before any of this, a version-specific preference flag sends the first launch of each version to
 * the guide screen, and the class also places a one-time tip for MeFragment's position callback.
 */
package com.drarovik.burn.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.fragment.BurnFragment;
import com.drarovik.burn.fragment.HomeFragment2;
import com.drarovik.burn.fragment.MeFragment;
import com.drarovik.burn.fragment.MyQuestionFragment;
import com.drarovik.burn.utils.PrefsStore;
import com.drarovik.tcburn.R;

/**
 * 主界面：题库、商城、焚题、我的 四个标签
 */
public class MainTabAct extends BaseActivity implements MeFragment.PositionListener {

    private RadioGroup tabGroup;
    private TextView tipText;
    /**
     * Index of the visible tab; onNewIntent uses it as the default when the new intent carries no
     * "pos".
     */
    private int current;

    public static void start(Context context, int pos) {
        Intent intent = new Intent(context, MainTabAct.class);
        intent.putExtra("pos", pos);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_main_tab;
    }

    @Override
    protected void initEvery() {
        super.initEvery();
        // 当前版本首次启动先进入引导页
        if (!getSharedPreferences("guidefile", MODE_PRIVATE).getBoolean("isfirst_" + App.getInstance().getVersionCode(), false)) {
            openActivity(GuideAct.class);
            finish();
            return;
        }
        tipText = findViewById(R.id.tv_tip);
        tipText.setOnClickListener(v -> v.setVisibility(View.GONE));
        tabGroup = findViewById(R.id.rg_tab);
        // The listener recolours every child, highlighting only the checked one, and shows the tab
        // at that child's index, so the radio buttons must be in the same order as tabs 0 to 3.
        tabGroup.setOnCheckedChangeListener((group, id) -> {
            for (int i = 0; i < group.getChildCount(); i++) {
                ((TextView) group.getChildAt(i)).setTextColor(group.getChildAt(i).getId() == id ? 0xFF1E82D2 : 0xFF666666);
                if (group.getChildAt(i).getId() == id) showTab(i);
            }
        });
        // Checking the button fires the listener above, and that is what first creates and shows a
        // fragment.
        selectTab(getIntent().getIntExtra("pos", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for any later reads of the extras.
        setIntent(intent);
        selectTab(intent.getIntExtra("pos", current));
    }

    /**
     * pos must index an existing child of the group.
     */
    public void selectTab(int pos) {
        ((RadioButton) tabGroup.getChildAt(pos)).setChecked(true);
    }

    public void switchTab(int pos) {
        selectTab(pos);
    }

    /** 显示第 pos 个标签页，其余隐藏（首次显示时才创建） */
    private void showTab(int pos) {
        current = pos;
        tipText.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The loop runs over exactly four tags; every tag except pos is hidden, and pos is shown
        // or, if absent, created.
        for (int i = 0; i < 4; i++) {
            Fragment f = fm.findFragmentByTag("tab" + i);
            if (i != pos) {
                if (f != null) ft.hide(f);
            } else if (f != null) {
                ft.show(f);
            } else {
                // Index 0 is MyQuestionFragment, 1 is HomeFragment2, 2 is BurnFragment and 3 is
                // MeFragment, each added under its "tab" tag so later lookups find it.
                ft.add(R.id.fl_content, i == 0 ? new MyQuestionFragment() : i == 1 ? new HomeFragment2() : i == 2 ? new BurnFragment() : new MeFragment(), "tab" + i);
            }
        }
        // Allowing state loss lets the switch commit even after the activity state has been saved,
        // such as when it is triggered from onNewIntent.
        ft.commitAllowingStateLoss();
    }

    /** 错题集位置回调：仅提示一次 */
    @Override
    public void onPositionChanged(float x, float y) {
        // The flag is written before the tip is shown, so the bubble appears at most once for as
        // long as the preference persists.
        if (PrefsStore.getInstance(this).getBoolean("tip_error_set", false)) return;
        PrefsStore.getInstance(this).putBoolean("tip_error_set", true);
        int[] location = new int[2];
        ((View) tipText.getParent()).getLocationOnScreen(location);
        // x and y are screen coordinates. Subtracting the parent's on-screen origin makes them
        // parent-relative: for example, x 500 with the parent at screen x 20 gives 480.
        tipText.setX(x - location[0]);
        tipText.setY(y - location[1]);
        tipText.setVisibility(View.VISIBLE);
    }
}
