package com.drarovik.burn.utils;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
	// 日期设置监听
		TextView dateView;// 当前显示的日期对应的TextView
		boolean skipDisplay = false;// 是否跳过显示
		@Override
		public void onDateSet(DatePicker v, int y, int mo, int d) {
			ViewUtils.year = y;
			// DatePicker months are 0-based, so January arrives as 0 and is stored as 1.
			int month = mo+1;
			ViewUtils.month = month;
			ViewUtils.day = d;
			String mnth = String.valueOf(month);
			String ds = String.valueOf(d);
			// Pads to two digits, so month 3 becomes "03" and the text reads yyyy-MM-dd.
			if(month<10)
				mnth = "0"+String.valueOf(month);
			if(d<10)
				ds = "0"+String.valueOf(d);
			// With skipDisplay set, the date is still stored in ViewUtils but the TextView is left
			// unchanged.
			if(!skipDisplay)
				dateView.setText(ViewUtils.year + "-" + mnth + "-" + ds);
		}
}
