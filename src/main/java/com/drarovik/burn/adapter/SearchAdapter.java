/*
 * Shows search results as groups. Each row shows a group name above a nested RecyclerView that
 * lists the group's subjects through SubjectAdapter with the inner row layout. Taps on subjects
 * are handled by SubjectAdapter.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.drarovik.burn.base.BaseRecyclerAdapter;
import com.drarovik.burn.bean.QuestionBankResult;
import com.drarovik.burn.bean.SearchBean;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.tcburn.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/** 
* 类说明：搜索列表适配器
*/
public class SearchAdapter extends BaseRecyclerAdapter {
	
	@Override
	protected void convert(ViewHolder holder, Object item, int position) {
		bindSearchItem(holder, (SearchBean) item, position);
	}
	
	public SearchAdapter(Context context) {
		super(context, R.layout.item_search, new ArrayList<>());
	}
	
	/**
	 * Refers to the adapter of the most recently bound row only; each bind replaces it.
	 */
	private SubjectAdapter innerAdapter;
	
	/**绑定搜索项*/
	protected void bindSearchItem(ViewHolder holder, SearchBean bean, int position) {
		holder.setText(R.id.tv_name, bean.getName());
		
		RecyclerView subRv = holder.getView(R.id.rv_inner_content);
		List<QuestionBankResult> subList = bean.getList();
		subRv.setLayoutManager(new LinearLayoutManager(mContext));
		// The inner list gets an adapter only when the group has subjects, and the divider once.
		if (!ListUtils.isEmpty(subList)) {
			innerAdapter = new SubjectAdapter(mContext, R.layout.item_search_inner, subList);
			if (subRv.getItemDecorationCount() == 0)
				subRv.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
			subRv.setAdapter(innerAdapter);
			innerAdapter.notifyDataSetChanged();
		} else {
			// Clearing the adapter stops a recycled row from showing the subjects of an earlier
			// group.
			subRv.setAdapter(null);
		}
	}
}
