/*
 * Builds and shows a dialog with no title bar, whose window is sized, placed and dimmed from
 * Builder settings. show uses either a given view or inflates a layout id. Only with the default
 * layout does it fill the title, content and two buttons itself; any other view has to be wired
 * through the OnBuildListener. That listener runs after the default binding and before the window
 * attributes are set and the dialog is shown.
 */
package com.drarovik.burn.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarovik.tcburn.R;

/**
 * 通用对话框：默认布局为标题、内容与确定/取消按钮，也可换成自定义布局
 */
public class CommonDialog extends Dialog implements IDialog {

    private CommonDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, which is why it runs here,
        // before the Builder sets any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public boolean isVisible() {
        return isShowing();
    }

    public static class Builder {
        private final Context context;
        /**
         * When set, this view wins over layoutId and also turns off the default title, content and
         * button binding.
         */
        private View dialogView;
        private int layoutId = R.layout.dialog_common;
        private IDialog.OnBuildListener buildListener;
        private String title, content, positiveText, negativeText;
        private IDialog.OnClickListener positiveListener, negativeListener;
        private boolean cancelable = true, cancelableOutSide = true;
        /**
         * By default the dialog is 80% of the screen width and the dim behind it is half strength.
         */
        private float screenWidthP = 0.8f, windowBackgroundP = 0.5f;
        private int gravity = Gravity.CENTER;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogView(View view) {
            dialogView = view;
            return this;
        }

        public Builder setDialogView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setBuildChildListener(IDialog.OnBuildListener listener) {
            buildListener = listener;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * 对话框宽度占屏幕宽度的比例
         */
        public Builder setScreenWidthP(float p) {
            screenWidthP = p;
            return this;
        }

        /**
         * 背景变暗程度
         */
        public Builder setWindowBackgroundP(float p) {
            windowBackgroundP = p;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelableOutSide(boolean cancelableOutSide) {
            this.cancelableOutSide = cancelableOutSide;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setPositiveButton(IDialog.OnClickListener listener) {
            // The one-argument forms supply a default label; the button is shown because a
            // listener is set.
            return setPositiveButton("确定", listener);
        }

        public Builder setPositiveButton(String text, IDialog.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(IDialog.OnClickListener listener) {
            return setNegativeButton("取消", listener);
        }

        public Builder setNegativeButton(String text, IDialog.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CommonDialog show() {
            CommonDialog dialog = new CommonDialog(context);
            View view = dialogView != null ? dialogView : LayoutInflater.from(context).inflate(layoutId, null);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelableOutSide);
            // The default fields are bound only for the stock layout with no custom view; the ids
            // below exist only in that layout.
            if (dialogView == null && layoutId == R.layout.dialog_common) {
                TextView titleView = view.findViewById(R.id.tv_dialog_title);
                titleView.setText(title);
                // A null or empty title hides the title view instead of leaving a blank row.
                titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_dialog_content)).setText(content);
                bindButton(dialog, view.findViewById(R.id.tv_dialog_ok), positiveText, positiveListener);
                bindButton(dialog, view.findViewById(R.id.tv_dialog_cancel), negativeText, negativeListener);
            }
            if (buildListener != null)
                buildListener.onBuildChildView(dialog, view, 0);
            Window window = dialog.getWindow();
            // A transparent window background leaves only the content view's own background
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // For example, a 1080 px wide screen at 0.8 gives an 864 px wide dialog.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * screenWidthP);
            lp.gravity = gravity;
            lp.dimAmount = windowBackgroundP;
            window.setAttributes(lp);
            dialog.show();
            return dialog;
        }

        /**
         * 没有设置监听的按钮不显示
         */
        private static void bindButton(CommonDialog dialog, TextView button, String text, IDialog.OnClickListener listener) {
            // A button with a null listener is hidden, but its text is still set.
            button.setVisibility(listener == null ? View.GONE : View.VISIBLE);
            button.setText(text);
            // A click does not dismiss the dialog; the listener gets the dialog and decides what
            // to do.
            button.setOnClickListener(v -> listener.onClick(dialog));
        }
    }
}
