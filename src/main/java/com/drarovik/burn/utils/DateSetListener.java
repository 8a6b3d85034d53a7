/*
 * Handles a date picked in a DatePickerDialog. It stores the year, the one-based month and the day
 * in ViewUtils' static fields, then writes them zero-padded into dateView unless skipDisplay is
 * set.
 */
package com.drarovik.burn.utils;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
	// 日期设置监听
		TextView dateView;// 当前显示的日期对应的TextView
		boolean skipDisplay = false;// 是否跳过显示
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			ViewUtils.year = year;
			// DatePicker months count from zero, so March arrives as 2 and is shown as 03.
			int month = monthOfYear+1;
			ViewUtils.month = month;
			ViewUtils.day = dayOfMonth;
			String monthText = String.valueOf(month);
			String dayText = String.valueOf(dayOfMonth);
			if(month<10)
				monthText = "0"+String.valueOf(month);
			if(dayOfMonth<10)
				dayText = "0"+String.valueOf(dayOfMonth);
			if(!skipDisplay)
				dateView.setText(ViewUtils.year + "-" + monthText + "-" + dayText);
		}
}
