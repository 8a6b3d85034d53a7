/*
 * ListView adapter for a paper's introduction: each row shows a TopicIntroduceBean's itemType as
 * the title and its itemIntroduce as the description, with both views cached in an IntroViewHolder
 * on the row's tag.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.burn.bean.TopicIntroduceBean;
import com.drarovik.tcburn.R;

import java.util.List;

/** 
* 类说明：试题说明模板
*/
public class TopicIntroAdapter extends BaseAdapter {
	private Context context;
	private List<TopicIntroduceBean>items;
	public TopicIntroAdapter(Context context,List<TopicIntroduceBean>items){
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are not reached for it.
		return items == null?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		TopicIntroduceBean bean = items.get(position);
		IntroViewHolder holder;
		// Inflates only when no recycled view is given; both texts are set on every call, so a
		// recycled row never keeps an old value.
		if(view == null){
			holder = new IntroViewHolder();
			view = View.inflate(context, R.layout.layout_paper_info_item, null);
			holder.title = (TextView)view.findViewById(R.id.tv_name);
			holder.description = (TextView)view.findViewById(R.id.tv_description);
			view.setTag(holder);
		}else{
			holder = (IntroViewHolder) view.getTag();
		}
		holder.title.setText(bean.itemType);
		holder.description.setText(bean.itemIntroduce);
		return view;
	}

	class IntroViewHolder{
		TextView title;
		TextView description;
	}
}
