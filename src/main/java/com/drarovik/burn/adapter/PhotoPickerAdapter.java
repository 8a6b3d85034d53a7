/*
 * Grid adapter for picking photos. Each cell loads its image path through Glide and shows a
 * checked toggle and check icon when its ImageItem is in the selected list. The selected list
 * belongs to the caller and is only read here. A toggle click is passed to the registered
 * OnPhotoCheckListener with the button, position, new state and that cell's check icon, so the
 * caller updates the selection and the icon.
 */
package com.drarovik.burn.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarovik.burn.utils.img.ImageItem;
import com.drarovik.tcburn.R;

import java.util.ArrayList;
import java.util.List;

/** 
* 类说明：图片浏览适配器
*/
public class PhotoPickerAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Both starting lists are replaced by the constructor arguments.
	 */
	private List<ImageItem> data = new ArrayList<>();
	private List<ImageItem> selected = new ArrayList<>();

	public PhotoPickerAdapter(Context context, List<ImageItem> data, List<ImageItem> selected) {
		this.context = context;
		this.data = data;
		this.selected = selected;
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {return data.get(position);}

	@Override
	public long getItemId(int position) {return position;}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_imageview, parent, false);
			// The cell height is a quarter of the screen width, worked out once per inflated cell;
			// for example, a 1080px-wide screen gives 270px cells. The context must be an Activity
			// for this cast.
			DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        int width = dm.widthPixels;
	        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, width/4));
			holder = new PhotoViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}
		
		//显示图片
		String path = data.get(position).imagePath;
		Glide.with(context)
		.load(path).diskCacheStrategy(DiskCacheStrategy.ALL)
		.placeholder(R.drawable.plugin_camera_no_pictures)
		.error(R.drawable.plugin_camera_no_pictures)
		.into(holder.imageView);
		//是否选择
		holder.toggleButton.setTag(position);
		holder.checkIcon.setTag(position);
		// A new listener is bound on every bind so it holds this holder's check icon.
		holder.toggleButton.setOnClickListener(new CheckClickListener(holder.checkIcon));
		// Selection is found with contains on the shared list, which depends on ImageItem
		// equality.
		if(selected.contains(data.get(position))){
			holder.toggleButton.setChecked(true);
			holder.checkIcon.setVisibility(View.VISIBLE);
		}else{
			holder.toggleButton.setChecked(false);
			holder.checkIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setListener(OnPhotoCheckListener onItemCheckListener) {
		this.listener = onItemCheckListener;
	}
	private OnPhotoCheckListener listener;
	
	public interface OnPhotoCheckListener{
		public void onItemChecked(ToggleButton clickedView,int postion,boolean isChecked,ImageView checkIcon);
	}
	
	private class CheckClickListener implements android.view.View.OnClickListener{
		ImageView icon;
		public CheckClickListener(ImageView imageView){
			this.icon = imageView;
		}
		@Override
		public void onClick(View v) {
			if(v instanceof ToggleButton){
				ToggleButton button = (ToggleButton)v;
				int position = (Integer)button.getTag();
				// A click on an item with no bitmap stops here and never reaches the listener.
				if(data.get(position).getBitmap() == null){
					return;
				}
				if(position >= data.size()){
					return;
				}
				if(null !=listener){
					listener.onItemChecked(button,position,button.isChecked(),this.icon);
				}
			}
		}
	}
	
	/**
	 * 类说明：viewholder
	 */
	class PhotoViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;
		public ToggleButton toggleButton;
		public ImageView checkIcon;
		
		public PhotoViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.image_view);
			toggleButton = (ToggleButton) itemView.findViewById(R.id.toggle_button);
			checkIcon = (ImageView) itemView.findViewById(R.id.choosedbt);
		}
	}
}
