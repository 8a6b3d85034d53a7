/*
 * Shows a dialog whose one button, btn_look from dialog_my_message, passes taps to a listener set
 * through setYesOnclickListener. onCreate sets the layout before looking up and wiring the button,
 * so the view exists when findViewById runs.
 */
package com.drarovik.burn.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.drarovik.tcburn.R;

public class MyDialog extends Dialog {
    private Button yes;
    private onYesOnclickListener yesOnclickListener;
    public MyDialog(Context context) {
        super(context,R.style.MyDialog);
    }

    public interface onYesOnclickListener {
        public void onYesClick();
    }

    /**
     * The click handler reads the field only when a tap happens, so the listener can be set before
     * or after the dialog is shown.
     */
    public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
        this.yesOnclickListener = onYesOnclickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my_message);
        // Tapping outside the window leaves the dialog open.
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, a tap does nothing, and nothing here dismisses the
                // dialog.
                if (yesOnclickListener!=null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
    }

    private void initView() {
        yes = (Button) findViewById(R.id.btn_look);
    }

    private void initData() {
    }
}
