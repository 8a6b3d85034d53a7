/*
 * OkGo callback base that wraps each request in an optional loading dialog, cancellable with the
 * back key, and maps some failures to app-level handling: a ResponeException with code -40404
 * clears the stored user and opens the login screen, while HttpException, ConnectException and
 * UnknownHostException are swapped for one common network-failure message. onStart shows the
 * dialog and onFinish dismisses it, both only when showDialog was set at construction.
 */
package com.drarovik.burn.net.callback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.net.exception.ResponeException;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.utils.LoadingDialog;
import com.drarovik.tcburn.R;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.net.ConnectException;
import java.net.UnknownHostException;

/**
 * @Description:OkGo 回调抽象类
 */

public abstract class ApiCallback<T> extends JsonCallback<T> {

    private Context context;
    /**
     * Fixed at construction; gates both showing in onStart and dismissing in onFinish, and the
     * single-argument constructor leaves it false.
     */
    private boolean showDialog = false;
    private String loadingMessage;

    public ApiCallback(Context context, boolean showDialog) {
        this.context = context;
        this.showDialog = showDialog;
    }

    public ApiCallback(Context mContext, boolean showDialog, String loadingMessage) {
        this.context = mContext;
        this.showDialog = showDialog;
        this.loadingMessage = loadingMessage;
    }

    public ApiCallback(Context context) {
        this(context, false);
    }

    @Override
    public void onStart(final Request<T, ? extends Request> request) {
        if (showDialog) {
            // A null or empty loadingMessage falls back to the loading string resource.
            LoadingDialog.getInstance().showWithKeyListener(context, ListUtils.isEmpty(loadingMessage) ? (context.getString(R.string.loading)) : loadingMessage, new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the back key-down cancels the underlying OkHttp call and is consumed;
                    // key-up and every other key are left to the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        request.getRawCall().cancel();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public void onFinish() {
        if (showDialog) {
            LoadingDialog.getInstance().dismiss();
        }
    }

    @Override
    public void onError(Response<T> response) {
        // super.onError runs first and so sees the original exception before it is replaced below.
        super.onError(response);
        Throwable exception = response.getException();
        if (exception instanceof ResponeException) {
            // 授权失效时重新登录
            if (((ResponeException) exception).err_code == -40404) {
                logoutAndRedirect();
            }
        } else if (exception instanceof HttpException) {
            // Any other exception type keeps its own message.
            response.setException(HttpException.COMMON("网络连接失败！"));
        } else if (exception instanceof ConnectException) {
            response.setException(HttpException.COMMON("网络连接失败！"));
        } else if (exception instanceof UnknownHostException) {
            response.setException(HttpException.COMMON("网络连接失败！"));
        }
    }

    /** 清理信息并跳转到登录 */
    private void logoutAndRedirect() {
        //1.清理信息
        App.clearUserInfo();
        //2.跳转到登录
        Intent intent = new Intent(context, LoginAct.class);
        // NEW_TASK lets this start from a non-Activity context, and CLEAR_TASK removes the
        // existing back stack so the login screen is left as the only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("islogout", true);
        context.startActivity(intent);
    }

}
