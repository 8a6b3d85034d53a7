/*
 * Adds one input filter after any the EditText already has, so any inserted text that contains a
 * surrogate or other-symbol character is dropped as a whole.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;

/**
 * 不接受表情符号输入的 EditText
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        InputFilter[] filters = Arrays.copyOf(getFilters(), getFilters().length + 1);
        filters[filters.length - 1] = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                // One matching char rejects the whole insertion: returning empty inserts nothing,
                // while returning null keeps the input as typed.
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL)
                    return "";
            }
            return null;
        };
        setFilters(filters);
    }
}
