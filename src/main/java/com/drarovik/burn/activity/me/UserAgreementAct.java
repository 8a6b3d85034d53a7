/*
 * Shows the user agreement layout, with a back button that closes the screen.
 */
package com.drarovik.burn.activity.me;

import com.drarovik.burn.base.BaseActivity;
import com.drarovik.tcburn.R;

/**
 * 用户协议
 */
public class UserAgreementAct extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_user_agreement;
    }

    @Override
    protected void initEvery() {
        super.initEvery();
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
    }
}
