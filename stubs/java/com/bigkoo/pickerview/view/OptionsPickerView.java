// Stand-in for Android-PickerView 4.1.8 OptionsPickerView: a dialog listing the options; "submit" reports the pick.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;
import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final PickerOptions o;
    private List<T> items = new ArrayList<>();
    private int option1;
    private View clickView;

    public OptionsPickerView(PickerOptions options) { o = options; option1 = options.option1; }

    public void setPicker(List<T> options1Items) { items = options1Items == null ? new ArrayList<>() : options1Items; }
    public void setSelectOptions(int option1) { this.option1 = option1; }

    public void show(View v) { clickView = v; show(); }

    public void show() {
        List<String> texts = new ArrayList<>();
        for (T t : items) texts.add(t instanceof IPickerViewData ? ((IPickerViewData) t).getPickerViewText() : String.valueOf(t));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(o.context, android.R.layout.simple_list_item_single_choice, texts) {
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(o.textSizeContent);
                tv.setTextColor(position == option1 ? o.textColorCenter : o.textColorOut);
                return tv;
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(o.context)
                .setSingleChoiceItems(adapter, option1, (d, which) -> {
                    option1 = which;
                    adapter.notifyDataSetChanged();
                    if (o.optionsSelectChangeListener != null) o.optionsSelectChangeListener.onOptionsSelectChanged(which, 0, 0);
                })
                .setPositiveButton(o.textContentConfirm, (d, w) -> {
                    // The confirm button reports the highlighted row only when it lies inside the
                    // list, and always passes 0 for the second and third columns, because this
                    // dialog shows a single list.
                    if (o.optionsSelectListener != null && option1 >= 0 && option1 < items.size()) o.optionsSelectListener.onOptionsSelect(option1, 0, 0, clickView);
                })
                .setNegativeButton(o.textContentCancel, null)
                .create();
        dialog.setCanceledOnTouchOutside(o.cancelable);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(o.textColorConfirm);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(o.textColorCancel);
        ListView lv = dialog.getListView();
        lv.setDivider(new ColorDrawable(o.dividerColor));
        lv.setDividerHeight(1);
        // Only the alpha of the outside colour is used, as the window's dim amount; the library
        // paints the area outside the picker with the whole colour.
        if (o.outSideColor != -1 && dialog.getWindow() != null) dialog.getWindow().setDimAmount(Color.alpha(o.outSideColor) / 255f);
    }
}
