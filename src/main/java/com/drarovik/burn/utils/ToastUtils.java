/*
 * Short toasts through the application context, so no activity is needed, plus a helper that
 * focuses an input.
 */
package com.drarovik.burn.utils;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.drarovik.burn.app.App;

/**
 * 吐司提示：空消息不提示
 */
public class ToastUtils {

    public static void show(String msg) {
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        show(msg);
    }

    /**
     * 输入框获取焦点，光标移到末尾
     */
    public static void focusInput(EditText editText) {
        editText.requestFocus();
        // Selecting at the text length places the cursor after the last character.
        editText.setSelection(editText.getText().length());
    }
}
