/*
 * Banner image loader that loads each item's saved path with Glide into the given view.
 */
package com.drarovik.burn.utils.img;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarovik.burn.bean.BannerBean;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图加载：每项是 BannerBean，加载其图片路径
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // path must be a BannerBean or the cast throws; ALL caches both the source and the resized
        // image on disk.
        Glide.with(context).load(((BannerBean) path).getSavepath()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }
}
