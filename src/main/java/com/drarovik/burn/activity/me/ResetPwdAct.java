/*
 * Runs a password-reset screen where the user enters a phone number, an SMS code and a new
 * password. Tapping the send button checks the phone, swaps the button for a countdown label,
 * starts a one-second timer and fires an AsyncTask that requests the code. The timer thread and
 * the SMS task never touch views themselves; they post messages to handler, which updates the
 * label or, at 60 seconds or on SMS failure, restores the button and tears the timer down.
 * Submitting validates all three fields and posts them to the server, closing the screen on
 * success. elapsedSeconds, countdownTask and timer are shared between the timer thread and
 * handler.
 */
package com.drarovik.burn.activity.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import static com.blankj.utilcode.util.ToastUtils.showShort;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.net.ApiClient;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.utils.LoadingDialog;
import com.drarovik.burn.utils.Logger;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ResetPwdAct extends BaseActivity {

    private View backView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendCodeButton;
    private TextView timeText;
    private EditText passwordEdit;
    private TextView submitButton;

    /**
     * countdownTask and timer are created lazily on a send tap and set back to null by handler
     * cases 2 and 3, so each countdown gets fresh objects.
     */
    private CountdownTask countdownTask;
    private Timer timer;
    /**
     * Seconds since the current countdown began; incremented on the timer thread, read and reset
     * to 0 on the main thread in handler.
     */
    private int elapsedSeconds = 0;

    /**
     * Filled from the inputs just before a request; phone is also set by sendSmsCode because
     * SmsCodeTask reads it from here.
     */
    private String phone;
    private String smsCode = "";
    private String password;

    @Override
    protected int getContentView() {
        return R.layout.activity_reset_pwd;
    }

    private void initViews() {
        backView = findViewById(R.id.iv_back_left);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_login_message);
        sendCodeButton = (TextView) findViewById(R.id.get_sms_code_btn);
        timeText = (TextView) findViewById(R.id.login_time);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        submitButton = (TextView) findViewById(R.id.tv_submit);
    }

    private void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the trimmed length is checked, so any 11 characters pass; a 10-character
                // entry shows a toast and focuses the phone field without starting anything.
                if (phoneEdit.getText().toString().trim().length() != 11) {
                    Logger.logDebug("请填写正确的手机号");
                    ToastUtils.showToast("请填写正确的手机号");
                    ToastUtils.focusInput(phoneEdit);
                } else {
                    Logger.logDebug("发送验证码");
                    // The button stays hidden during the countdown, so it cannot be tapped again
                    // until handler shows it.
                    timeText.setVisibility(View.VISIBLE);
                    sendCodeButton.setVisibility(View.GONE);

                    if (countdownTask == null) {
                        countdownTask = new CountdownTask();
                    }
                    if (timer == null) {
                        // true makes the timer thread a daemon, so it does not keep the process
                        // alive.
                        timer = new Timer(true);
                    }
                    // Delay 0 and period 1000 ms: the first tick runs at once, making
                    // elapsedSeconds 1 and the label 59 seconds.
                    timer.schedule(countdownTask, 0, 1000);
                    // The request runs alongside the countdown; if it fails, SmsCodeTask posts
                    // message 3, which ends the countdown early.
                    sendSmsCode();

                }
            }
        });
        submitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (checkInput()) {
                    submit();
                }
            }
        });
    }

    /**
     * Hides the soft keyboard, then checks phone, code and password in that order; the first
     * failing field gets a toast and focus and false is returned. Example: an 11-character phone
     * with code "123" fails at the code check whatever the password holds.
     */
    private boolean checkInput() {
        Logger.logDebug("检查登录输入框的内容...");
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        if (phoneEdit.getText().toString().trim().length() == 11) {
            //判断验证码
            if (codeEdit.getText().toString().trim().length() >= 4) {
                //判断密码
                if (passwordEdit.getText().toString().trim().length() >= 4) {
                    return true;
                } else {
                    ToastUtils.showToast("密码格式不正确");
                    ToastUtils.focusInput(passwordEdit);
                    return false;
                }
            } else {
                ToastUtils.showToast("验证码最小不能少于四位");
                ToastUtils.focusInput(codeEdit);
                return false;
            }

        } else {
            ToastUtils.showToast("请输入正确的手机号");
            ToastUtils.focusInput(phoneEdit);
            return false;
        }
    }

    /**
     * The loading dialog opened here is dismissed only in onFinish of the request started by
     * resetPassword.
     */
    private void submit() {
        LoadingDialog.getInstance().show(mContext, getResources().getString(R.string.resetpwding));
        phone = phoneEdit.getText().toString().trim();
        smsCode = codeEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();

        resetPassword();
    }

    /**
     * Posts mobile, code and password as form parameters. A success flag in the body closes the
     * screen; otherwise the server's message is shown. onError shows the exception message, and
     * onFinish dismisses the loading dialog in every case.
     */
    private void resetPassword() {

        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("code", smsCode);
        map.put("password", password);

        OkGo.<HttpResponse<Object>>post("https://api.service.example/app/basic/change_password")
                .params(map)
                .execute(new ApiCallback<HttpResponse<Object>>(mContext, false) {
                    @Override
                    public void onSuccess(Response<HttpResponse<Object>> response) {
                        if (response.body().getSuccess()) {
                            finish();
                        } else {
                            showShort(response.body().getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<HttpResponse<Object>> response) {
                        super.onError(response);
                        showShort(response.getException().getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        LoadingDialog.getInstance().dismiss();
                    }
                });
    }

    /**
     * Runs on the timer's background thread, so it only counts and posts: what 1 for ticks 1 to 59
     * and what 2 once elapsedSeconds reaches 60.
     */
    private class CountdownTask extends TimerTask {
        @Override
        public void run() {
            elapsedSeconds++;
            Message message = new Message();
            if (elapsedSeconds < 60) {
                message.what = 1;
            } else {
                message.what = 2;
            }
            handler.sendMessage(message);
        }
    }

    /**
     * execute passes no parameters; the phone number reaches the background thread through the
     * phone field.
     */
    private void sendSmsCode() {
        phone = phoneEdit.getText().toString().trim();
        new SmsCodeTask().execute();
    }

    /**
     * Views are bound before listeners are attached because initListeners dereferences the fields
     * that initViews fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its thread no longer posts to this screen's handler.
        if (!ListUtils.isEmpty(timer)) {
            timer.cancel();
        }
    }

    /**
     * Produces true when the server reports success, false with errorMessage set on a refusal or
     * exception, and null when there is no network.
     */
    private class SmsCodeTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Written on the background thread and read in onPostExecute on the main thread.
         */
        private String errorMessage = "";

        @Override
        protected Boolean doInBackground(String... params) {
            return requestSmsCode(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showSmsResult(result);
        }

        protected Boolean requestSmsCode(String... params) {
            try {
                Logger.logDebug("异步线程下载数据...");
                App app = (App) mContext.getApplicationContext();
                if (null == app || !app.isNetworkAvailable()) {
                    Logger.logDebug("获取上下文失败或网络不可用!");
                    errorMessage = getResources().getString(R.string.network_fail);
                    return null;
                }
                Map<String, Object> paras = new HashMap<>();
                paras.put("mobile", phone);
                paras.put("state", "2");

                // ApiClient builds the request from a string-resource URL; the reply counts as
                // success only if a success key exists and is true.
                String content = ApiClient.get(getResources(), R.string.api_user_code_sms_url, paras);
                JSONObject object = new JSONObject(content);
                if (object.has("success") && object.getBoolean("success")) {
                    return true;
                }
                // Without a message key a generic fallback text is used.
                if (object.has("message")) {
                    errorMessage = object.getString("message");
                } else {
                    errorMessage = "服务器未响应！";
                }
            } catch (Exception e) {
                Logger.logDebug("异步线程下载数据异常:" + e.getMessage(), e);
                errorMessage = "服务器未响应！";
            }
            return false;
        }

        /**
         * On failure or a null result it toasts errorMessage and posts message 3 so handler stops
         * the countdown and shows the send button again.
         */
        protected void showSmsResult(Boolean success) {
            Logger.logDebug("前台数据处理...");
            // a null result means the network was unavailable
            if (success != null && success) {
                Logger.logError("发送验证码成功");
            } else {
                Logger.logError("发送验证码失败");
                ToastUtils.showToast(errorMessage);
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    timeText.setText((60 - elapsedSeconds) + "秒");
                    break;
                case 2:
                    // The label text is put back to its starting value before it is hidden.
                    timeText.setText("59秒");
                    timeText.setVisibility(View.GONE);
                    sendCodeButton.setVisibility(View.VISIBLE);
                    sendCodeButton.setText("重新发送");
                    if (!ListUtils.isEmpty(countdownTask)) {
                        countdownTask.cancel();
                    }
                    // Nulling the task and timer makes the next send tap build new ones, since a
                    // cancelled Timer or TimerTask cannot be scheduled again.
                    countdownTask = null;
                    if (!ListUtils.isEmpty(timer)) {
                        timer.cancel();
                    }
                    timer = null;
                    // Zeroing the counter lets the next countdown start from 60.
                    elapsedSeconds = 0;
                    break;
                case 3:
                    timeText.setText("59秒");
                    timeText.setVisibility(View.GONE);
                    sendCodeButton.setVisibility(View.VISIBLE);
                    sendCodeButton.setText("重新发送");
                    if (!ListUtils.isEmpty(countdownTask)) {
                        countdownTask.cancel();
                    }
                    countdownTask = null;
                    if (!ListUtils.isEmpty(timer)) {
                        timer.cancel();
                    }
                    timer = null;
                    elapsedSeconds = 0;
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
