/*
 * Shows the images in GalleryImageList.images as full-screen zoomable pages in a swipeable pager,
 * opening at the index passed in the launching intent's "ID" extra. onCreate reads that index,
 * finds the pager, then builds one ZoomableImageView per bitmap and hands that list to the inner
 * adapter. A page-change listener keeps currentPosition in step with the page on screen, and the
 * back key closes the screen.
 */
package com.drarovik.burn.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.drarovik.burn.utils.img.GalleryImageList;
import com.drarovik.burn.utils.img.ViewPagerFixed;
import com.drarovik.burn.utils.img.ZoomableImageView;
import com.drarovik.tcburn.R;

import java.util.ArrayList;

public class GalleryActivity extends Activity {

	private ViewPagerFixed pager;
	private GalleryPageAdapter adapter;
	// 当前显示图片位置
	private int currentPosition = 0;
	/**
	 * Created on first use by addImage, so it stays null when the image list is empty.
	 */
	private ArrayList<View> pageViews = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		// readExtras must run before initPager, because initPager ends by moving the pager to
		// currentPosition.
		readExtras();
		findViews();
		
		initPager();
	}
	
	private void findViews() {
		pager = (ViewPagerFixed) findViewById(R.id.vpf_gallery);
	}

	/**
	 * 初始化
	 */
	private void initPager() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
			@Override
			public void onPageScrollStateChanged(int state) {}
		
		});
		
		// One page per bitmap in list order, so a pager index equals the image index sent in the
		// ID extra.
		for (int i = 0; i < GalleryImageList.images.size(); i++){
			addImage(GalleryImageList.images.get(i).getBitmap());
		}
		adapter = new GalleryPageAdapter(pageViews, this);
		pager.setAdapter(adapter);

		// Done after setAdapter so the pager has pages to move to; with no extra the default of 0
		// shows the first image.
		pager.setCurrentItem(currentPosition);
	}
	
	/**
	 * 获取传递的图片位置
	 */
	private void readExtras() {
		currentPosition = this.getIntent().getIntExtra("ID", 0);
	}

	/**
	 * 添加图片
	 * @param bitmap
	 */
	private void addImage(Bitmap bitmap){
		if (pageViews == null)
			pageViews = new ArrayList<View>();
		ZoomableImageView view = new ZoomableImageView(this);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setImageBitmap(bitmap);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pageViews.add(view);
	}

	//PagerAdapter
	private class GalleryPageAdapter extends PagerAdapter {	
		private ArrayList<View> views;
		
		/**
		 * Taken once in the constructor, so views added to the list later are not counted; the
		 * position % count lookups below map each pager position back into the list.
		 */
		private int count;
		
		private Activity activity;
		
		public GalleryPageAdapter(ArrayList<View> views, Activity activity) {
			this.views = views;
			this.count = (views == null) ? 0 : views.size();
			this.activity = activity;
		}
		
		@Override
		public int getCount() {
			return count;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewPagerFixed pViewPager = ((ViewPagerFixed)container);
			pViewPager.removeView(views.get(position % count));
		}
		
		@Override
		public Object instantiateItem(View container, final int position) {
			try {
				ViewPagerFixed pViewPager = ((ViewPagerFixed)container);
				// Inserted as the pager's first child; the same View is returned below, which is
				// the object isViewFromObject compares against.
				pViewPager.addView(views.get(position % count), 0);
				views.get(position % count).setDrawingCacheEnabled(true);

				views.get(position % count).setOnLongClickListener( new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Returning true consumes the long press so no other handler acts on it.
						return true;
					}
				});

			} catch (Exception e) {
			}
			return views.get(position % count);
		}
		
		@Override
		public void finishUpdate(View container) {}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as stale, so the pager rebuilds all pages on
			// notifyDataSetChanged.
			return POSITION_NONE;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default:
				break;
	    }
		// Returning true consumes every key-down event, not only back.
		return true;
	}
}
