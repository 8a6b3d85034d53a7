/*
 * Signs the user in by phone number with either a password or an SMS code; a switch link flips
 * codeLogin and swaps which input row is visible. sendCode validates the number, disables the code
 * button and requests an SMS, then runs a 60-second countdown before re-enabling the button. login
 * reads the secret from whichever field codeLogin selects, posts to the matching endpoint and
 * stores the result through App before choosing where to go next.
 */
package com.drarovik.burn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovik.burn.activity.me.ResetPwdAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.LoginResult;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 登录：手机号 + 密码，或手机号 + 短信验证码
 */
public class LoginAct extends BaseActivity {

    private EditText phoneEdit, passwordEdit, codeEdit;
    private TextView codeButton;
    /**
     * False means password mode; every field read, endpoint and parameter name in login follows
     * this flag.
     */
    private boolean codeLogin;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginAct.class));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initEvery() {
        super.initEvery();
        phoneEdit = findViewById(R.id.et_phone);
        passwordEdit = findViewById(R.id.et_password);
        codeEdit = findViewById(R.id.et_code);
        codeButton = findViewById(R.id.tv_get_code);
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        findViewById(R.id.tv_forget).setOnClickListener(v -> openActivity(ResetPwdAct.class));
        findViewById(R.id.tv_switch).setOnClickListener(v -> {
            codeLogin = !codeLogin;
            findViewById(R.id.ll_password).setVisibility(codeLogin ? View.GONE : View.VISIBLE);
            findViewById(R.id.ll_code).setVisibility(codeLogin ? View.VISIBLE : View.GONE);
            ((TextView) v).setText(codeLogin ? "密码登录" : "验证码登录");
        });
        codeButton.setOnClickListener(v -> sendCode());
        // The no-double-click listener keeps rapid taps from sending duplicate login requests.
        findViewById(R.id.tv_login).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                login();
            }
        });
    }

    private void sendCode() {
        String phone = phoneEdit.getText().toString().trim();
        // Only the length is checked, so any 11-character entry passes, while a blank or 10-digit
        // entry stops here with a toast.
        if (phone.length() != 11) {
            ToastUtils.showToast("请填写正确的手机号");
            return;
        }
        // Disabled before the request so repeated taps cannot ask for a second SMS while one is
        // pending; the error path and the countdown's end are the two places that re-enable it.
        codeButton.setEnabled(false);
        OkGo.<HttpResponse<Object>>get(getString(R.string.api_user_code_sms_url))
                .tag(this)
                .params("mobile", phone)
                .params("state", "1")
                .execute(new ApiCallback<HttpResponse<Object>>(mContext) {
                    @Override
                    public void onSuccess(Response<HttpResponse<Object>> response) {
                        // 60000 ms in 1000 ms steps makes the label count down about once a second
                        // from roughly 60 to 1 seconds before onFinish restores the button.
                        new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millis) {
                                codeButton.setText(millis / 1000 + "秒");
                            }

                            @Override
                            public void onFinish() {
                                codeButton.setEnabled(true);
                                codeButton.setText("重新发送");
                            }
                        }.start();
                    }

                    @Override
                    public void onError(Response<HttpResponse<Object>> response) {
                        super.onError(response);
                        codeButton.setEnabled(true);
                        ToastUtils.show(response.getException().getMessage());
                    }
                });
    }

    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        // The secret comes from the code or password field depending on mode, and the request
        // below sends it under the matching key, "code" or "password".
        String secret = (codeLogin ? codeEdit : passwordEdit).getText().toString().trim();
        if (phone.isEmpty() || secret.isEmpty()) {
            ToastUtils.showToast(codeLogin ? "请输入手机号和验证码" : "请输入手机号和密码");
            return;
        }
        OkGo.<HttpResponse<LoginResult>>post(getString(codeLogin ? R.string.api_code_login_url : R.string.api_login_url))
                .tag(this)
                .params("mobile", phone)
                .params(codeLogin ? "code" : "password", secret)
                .execute(new ApiCallback<HttpResponse<LoginResult>>(mContext, true, "登录中...") {
                    @Override
                    public void onSuccess(Response<HttpResponse<LoginResult>> response) {
                        LoginResult result = response.body().getData();
                        // Login state is saved before any navigation so the next screen already
                        // sees the user as logged in.
                        App.saveLoginResult(result);
                        // 验证码首次登录需设置密码
                        if (codeLogin && "1".equals(result.loginNum)) {
                            openActivity(BindPhone2Act.class);
                        } else if (getIntent().getBooleanExtra("islogout", false)) {
                            // Reached only when the screen was opened with the "islogout" extra
                            // set to true; otherwise finishing simply returns to the caller.
                            openActivity(MainTabAct.class);
                        }
                        // finish runs on every success path, including after another screen has
                        // been launched.
                        finish();
                    }

                    @Override
                    public void onError(Response<HttpResponse<LoginResult>> response) {
                        super.onError(response);
                        ToastUtils.show(response.getException().getMessage());
                    }
                });
    }
}
