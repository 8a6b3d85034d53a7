/*
 * Gallery image entry whose bitmap is decoded on demand and then kept.
 */
package com.drarovik.burn.utils.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 相册中的一张图片；位图在首次取用时从 imagePath 解码
 */
public class ImageItem {
    public String imagePath;
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        // decodeFile returns null on failure, so an unreadable path is retried on every call; a
        // successful decode is cached.
        if (bitmap == null && imagePath != null)
            bitmap = BitmapFactory.decodeFile(imagePath);
        return bitmap;
    }
}
