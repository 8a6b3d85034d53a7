// Stand-in for Android-PickerView 4.1.8 OnOptionsSelectListener: the confirmed pick.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, android.view.View v);
}
