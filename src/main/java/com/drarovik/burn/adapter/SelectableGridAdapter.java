/*
 * Grid adapter with single selection: selectedPosition marks one cell, drawn with a highlighted
 * background and text colour, while the others get a plain background. Items may be SubjectResult,
 * which shows subjectname, or String; any other type shows no text.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.burn.bean.SubjectResult;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.tcburn.R;

import java.util.List;

/** 
* 类说明：可选择的网格列表视图
*/
public class SelectableGridAdapter extends BaseAdapter {
	/**已选择项*/
	public int selectedPosition = -1; 
	
	private Context context;
	private List<?> items;

	public SelectableGridAdapter(Context context, List<?> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return items != null ? position : 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// A fresh view is inflated on every call, ignoring the recycled one, so colours from an
		// earlier cell never carry over.
		view = View.inflate(context, R.layout.layout_simulation_item_gridview, null);
		Object item = items.get(position);
		TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
		if (selectedPosition == position) {
			nameTv.setBackgroundResource(R.drawable.answer_1e82d2_bg);
			nameTv.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
		} else {
			nameTv.setBackgroundResource(R.drawable.answer_dfdfdf_bg);
		}
		if (item instanceof SubjectResult) {
			nameTv.setText(((SubjectResult) item).subjectname);
		} else if (item instanceof String) {
			nameTv.setText((String) item);
		}
		return view;
	}

	/**选择项目*/
	public Object selectItem(int position) {
		// The position is stored even when it is out of range; then no cell matches, and null is
		// returned; for example, selectItem(-1) clears the highlight and returns null.
		selectedPosition = position;
		notifyDataSetChanged();
		return (position >= 0 && position < items.size()) ? items.get(position) : null;
	}

	/**清除选择*/
	public void clearSelection() {
		selectedPosition = -1;
		notifyDataSetChanged();
	}
	
	public void replaceItems(List list) {
		// Clears and refills the list given to the constructor, so the caller's list changes too;
		// selectedPosition is left as it was.
		items.clear();
		if (!ListUtils.isEmpty(list)) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}
}
