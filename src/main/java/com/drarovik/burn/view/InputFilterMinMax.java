/*
 * Accepts an edit only when the whole text it would leave behind parses as an integer from min to
 * max inclusive.
 */
package com.drarovik.burn.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 只允许输入 min 到 max 之间的整数
 */
public class InputFilterMinMax implements InputFilter {

    private final int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Splices the inserted range between the kept parts of dest. With dest "12", "3" typed at
        // the end, min 1 and max 100, the result is "123", which the check below rejects.
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        try {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max)
                return null;
        } catch (NumberFormatException e) {
            // 非整数
        }
        // An empty result discards the inserted text and leaves the field as it was.
        return "";
    }
}
