/*
 * Shows a string as styled text parsed by Html.fromHtml; null shows as empty text.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示简单 HTML 文本的 TextView
 */
public class RichText extends TextView {

    public RichText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRichText(String html) {
        setText(html == null ? "" : Html.fromHtml(html));
    }
}
