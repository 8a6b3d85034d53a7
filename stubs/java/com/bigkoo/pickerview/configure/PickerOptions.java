// Stand-in for Android-PickerView 4.1.8 PickerOptions: the builder's settings.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public String textContentConfirm = "确定", textContentCancel = "取消";
    public int textColorConfirm = 0xFF057DFF, textColorCancel = 0xFF057DFF, textSizeContent = 18, option1;
    public int dividerColor = 0xFFD5D5D5, textColorCenter = 0xFF2A2A2A, textColorOut = 0xFFA8A8A8, outSideColor = -1;
    public boolean cancelable = true;
}
