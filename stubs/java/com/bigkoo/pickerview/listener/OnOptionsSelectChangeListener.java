// Stand-in for Android-PickerView 4.1.8 OnOptionsSelectChangeListener: the highlighted option changed.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
