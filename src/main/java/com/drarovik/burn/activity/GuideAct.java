/*
 * Runs a four-page intro pager and then routes the user by build channel. initEvery sets up the
 * pager, its dot indicator and the skip button, then reads the channel. The skip button and the
 * start button on the last page run the same switch. For "acburn" or "tcburn" it records in the
 * "guidefile" preferences that the intro was seen for this app version, stores a preset exam type
 * label and exam id in PrefsStore, and opens MainTabAct. Any other channel opens TheTestTypeAct
 * instead. In every case the guide then finishes.
 */
package com.drarovik.burn.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.utils.ChannelUtil;
import com.drarovik.burn.utils.PrefsStore;
import com.drarovik.burn.view.BannerIndicator;
import com.drarovik.tcburn.R;

public class GuideAct extends BaseActivity {

	private ViewPager pager;
	private TextView jumpButton;
	private String channel;
	/**
	 * Checked by instantiateItem before it inflates a page; keys are page positions.
	 */
	private SparseArray<View> cachedViews = new SparseArray<>();
	@Override
	protected int getContentView() {
		return R.layout.activity_guide;
	}

	@Override
	protected void initEvery() {
		super.initEvery();
		// initViews must come first: initChannel attaches its listener to jumpButton, which
		// initViews looks up.
		initViews();
		initChannel();
	}


	class GuidePageAdapter extends PagerAdapter{
		private LayoutInflater inflater;
		public GuidePageAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}

		/**
		 * 创建指定位置的页面视图
		 * ViewGroup container  ==  ViewPager
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView titleImg;
			ImageView middleImg;
			RelativeLayout rlMain;
			View view = cachedViews.get(position);
			// Only when no view is stored for this position is a new page inflated and wired up
			// below.
			if (view == null) {
				// Inflated without attaching, because the view is added to the container once,
				// after the switch below.
				view = inflater.inflate(R.layout.adapter_giude, container, false);
				rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
				titleImg = (ImageView) view.findViewById(R.id.iv_title);
				middleImg = (ImageView) view.findViewById(R.id.iv_mid);
				final TextView startButton = (TextView) view.findViewById(R.id.tv_start_study);
				startButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					// channel is set by initChannel during initEvery, before any tap can reach
					// this listener.
					switch(channel){
						case "acburn":
							SharedPreferences sp=mContext.getSharedPreferences("guidefile", Context.MODE_PRIVATE);
							int versionCode = App.getInstance().getVersionCode();
							// The key includes the version code, so version 12 writes isfirst_12
							// and the flag is kept separately for each app version.
							sp.edit().putBoolean("isfirst_"+versionCode, true).apply();
							PrefsStore.getInstance(mContext).putString("thetype","初级会计师");
							PrefsStore.getInstance(mContext).putString("examid", "27");
							openActivity(MainTabAct.class);
							break;
						case "tcburn":
							SharedPreferences sp1=mContext.getSharedPreferences("guidefile", Context.MODE_PRIVATE);
							int versionCode1 = App.getInstance().getVersionCode();
							sp1.edit().putBoolean("isfirst_"+versionCode1, true).apply();
							PrefsStore.getInstance(mContext).putString("thetype","教师资格证");
							PrefsStore.getInstance(mContext).putString("examid", "34");
							openActivity(MainTabAct.class);
							break;
						default:
							openActivity(TheTestTypeAct.class);
							break;
					}
						finish();
					}
				});

				// Positions 0 to 2 hide the start button; position 3, the last because getCount
				// returns 4, falls to default and shows it.
				switch (position){
					case 0:
						titleImg.setImageResource(R.mipmap.guide_title_c);
						middleImg.setImageResource(R.mipmap.guide_middle_c);
						startButton.setVisibility(View.GONE);
						rlMain.setBackground(getResources().getDrawable(R.mipmap.guide_bj1));
						break;
					case 1:
						titleImg.setImageResource(R.mipmap.guide_title_d);
						middleImg.setImageResource(R.mipmap.guide_middle_image);
						startButton.setVisibility(View.GONE);
						rlMain.setBackground(getResources().getDrawable(R.mipmap.guide_bj3));
						break;
					case 2:
						titleImg.setImageResource(R.mipmap.guide_title_b);
						middleImg.setImageResource(R.mipmap.guide_middle_image_a);
						startButton.setVisibility(View.GONE);
						rlMain.setBackground(getResources().getDrawable(R.mipmap.guide_bj2));
						break;
					default:
						titleImg.setImageResource(R.mipmap.guide_title_a);
						middleImg.setImageResource(R.mipmap.guide_middle_b);
						startButton.setVisibility(View.VISIBLE);
						rlMain.setBackground(getResources().getDrawable(R.mipmap.guide_bj4));
						break;
				}

			}
			// Added on every call, whether the view was just inflated or found in cachedViews.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the view that instantiateItem returned for this position.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// Fixed page count; instantiateItem gives any position from 3 up the final-page layout
			// with the start button.
			return 4;
		}
	}

	private void initChannel() {
		// The value read here decides which branch both the skip button and the start button take.
		channel = ChannelUtil.getMetaData(this,"UMENG_CHANNEL");
		jumpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same routing as the last page's start button, so skipping from any page leads to
				// the same screen.
				switch(channel){
					case "acburn":
						SharedPreferences sp=mContext.getSharedPreferences("guidefile", Context.MODE_PRIVATE);
						int versionCode = App.getInstance().getVersionCode();
						sp.edit().putBoolean("isfirst_"+versionCode, true).apply();
						PrefsStore.getInstance(mContext).putString("thetype","初级会计师");
						PrefsStore.getInstance(mContext).putString("examid", "27");
						openActivity(MainTabAct.class);
						break;
					case "tcburn":
						SharedPreferences sp1=mContext.getSharedPreferences("guidefile", Context.MODE_PRIVATE);
						int versionCode1 = App.getInstance().getVersionCode();
						sp1.edit().putBoolean("isfirst_"+versionCode1, true).apply();
						PrefsStore.getInstance(mContext).putString("thetype","教师资格证");
						PrefsStore.getInstance(mContext).putString("examid", "34");
						openActivity(MainTabAct.class);
						break;
					default:
						openActivity(TheTestTypeAct.class);
						break;
				}
				// Runs after every branch, so back cannot return the user to the guide.
				finish();
			}
		});
	}

	private void initViews() {
		pager = (ViewPager) findViewById(R.id.vp_guide);
		// Passing this supplies the context the adapter's LayoutInflater is built from.
		pager.setAdapter(new GuidePageAdapter(this));
		BannerIndicator indicator = (BannerIndicator) findViewById(R.id.indicator);
		indicator.setUpWidthViewPager(pager);
		jumpButton = (TextView) findViewById(R.id.tv_jump);
	}
}
