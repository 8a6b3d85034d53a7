/*
 * Shows a dialog styled with SelectPhotoDialogTheme. Its content is inflated from
 * layout_about_dialog when the dialog is created, and nothing else is wired.
 */
package com.drarovik.burn.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.drarovik.tcburn.R;

public class AboutDialog extends Dialog {

    public AboutDialog(Context context) {
        super(context, R.style.SelectPhotoDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about_dialog);
        LinearLayout llLayout = (LinearLayout)findViewById(R.id.ll_layout);
    }

}
