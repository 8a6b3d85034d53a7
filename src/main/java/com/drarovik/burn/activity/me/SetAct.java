/*
 * Runs a settings screen that binds a back view and eight menu rows and attaches a click handler
 * to each. Most rows open another screen. The phone-service and clear-cache rows first show a
 * confirmation dialog, and the feedback row checks for a logged-in user before choosing which
 * screen to open.
 */
package com.drarovik.burn.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.utils.CacheUtil;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.view.dialog.CommonDialog;
import com.drarovik.tcburn.R;

public class SetAct extends BaseActivity {

    private View backView;
    private LinearLayout aboutUsItem;
    private LinearLayout helpItem;
    private LinearLayout phoneServiceItem;
    private LinearLayout feedbackItem;
    private LinearLayout clearCacheItem;
    private LinearLayout currentVersionItem;
    private LinearLayout userAgreementItem;
    private LinearLayout resetPwdItem;

    @Override
    protected int getContentView() {
        return R.layout.activity_set;
    }

    /**
     * Setup runs after the base class's initEvery; initViews must precede initListeners because
     * the listeners are attached to the fields it fills.
     */
    @Override
    protected void initEvery() {
        super.initEvery();

        initViews();
        initListeners();
    }

    private void initViews() {
        backView = findViewById(R.id.iv_back_left);
        aboutUsItem = (LinearLayout) findViewById(R.id.ll_about_me);
        helpItem = (LinearLayout) findViewById(R.id.ll_help_center);
        phoneServiceItem = (LinearLayout) findViewById(R.id.ll_tetlphone_service);
        feedbackItem = (LinearLayout) findViewById(R.id.ll_suggest_feedback);
        clearCacheItem = (LinearLayout) findViewById(R.id.ll_clear_cache);
        currentVersionItem = (LinearLayout) findViewById(R.id.ll_current_version);
        userAgreementItem = (LinearLayout) findViewById(R.id.ll_user_agreement);
        resetPwdItem = (LinearLayout) findViewById(R.id.ll_reset_pwd);
    }

    private void initListeners() {
        backView.setOnClickListener(v -> finish());
        aboutUsItem.setOnClickListener(v -> startActivity(new Intent(mContext, AboutUsAct.class)));
        helpItem.setOnClickListener(v -> startActivity(new Intent(mContext, HelpAct.class)));
        // The number is only shown in a dialog; the dialer opens just on the positive button, and
        // ACTION_DIAL prefills the number without placing the call.
        phoneServiceItem.setOnClickListener(v -> {
            CommonDialog.Builder commonDialog = new CommonDialog.Builder(mContext);
            commonDialog.setContent("4000 - 000 - 000");
            commonDialog.setCancelable(true);
            commonDialog.setNegativeButton(dialog -> dialog.dismiss());
            commonDialog.setPositiveButton(dialog -> {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            });
            commonDialog.show();
        });
        feedbackItem.setOnClickListener(v -> {
            // An empty uid counts as logged out, so the user is sent to LoginAct instead of the
            // feedback screen.
            if (StringUtils2.isEmpty(App.getUid())) {
                startActivity(new Intent(mContext, LoginAct.class));
            } else {
                startActivity(new Intent(mContext, SuggestAct.class));
            }
        });
        clearCacheItem.setOnClickListener(v -> {
            CommonDialog.Builder commonDialog = new CommonDialog.Builder(mContext);
            commonDialog.setContent("您确定要清空所有缓存吗？");
            commonDialog.setCancelable(true);
            commonDialog.setNegativeButton(dialog -> dialog.dismiss());
            // Nothing is deleted unless the user confirms; then the internal cache, external cache
            // and files are cleared in that order before the dialog closes.
            commonDialog.setPositiveButton(dialog -> {
                CacheUtil.clearInternalCache(mContext);
                CacheUtil.clearExternalCache(mContext);
                CacheUtil.clearFiles(mContext);
                dialog.dismiss();
            });
            commonDialog.show();
        });
        currentVersionItem.setOnClickListener(v -> startActivity(new Intent(mContext, CurrentVersionAct.class)));
        userAgreementItem.setOnClickListener(v -> startActivity(new Intent(mContext, UserAgreementAct.class)));
        // Opens ResetPwdAct, the SMS-code password reset screen.
        resetPwdItem.setOnClickListener(v -> startActivity(new Intent(mContext, ResetPwdAct.class)));
    }
}
