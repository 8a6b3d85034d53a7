// Stand-in for Banner 1.4.10: a ViewPager of images, paged on by itself every 2 s; a tap reports the page.
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ViewPager pager;
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private static final int delayTime = 2000;
    private final Runnable task = new Runnable() {
        @Override public void run() {
            if (images.size() > 1) {
                // The real Banner pages in an endless loop and draws a page indicator; this stub
                // has no indicator and jumps straight from the last page back to the first.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
                postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) { this(context, null); }
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImages(List<?> imageUrls) { images.clear(); if (imageUrls != null) images.addAll(imageUrls); return this; }
    public Banner setImageLoader(ImageLoader loader) { imageLoader = loader; return this; }
    public Banner setOnBannerListener(OnBannerListener l) { listener = l; return this; }

    public Banner start() {
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return images.size(); }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = imageLoader.createImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                imageLoader.displayImage(getContext(), images.get(position), iv);
                iv.setOnClickListener(v -> { if (listener != null) listener.OnBannerClick(position); });
                container.addView(iv);
                return iv;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() { removeCallbacks(task); postDelayed(task, delayTime); }
    public void stopAutoPlay() { removeCallbacks(task); }
}
