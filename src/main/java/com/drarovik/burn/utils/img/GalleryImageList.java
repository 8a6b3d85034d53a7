/*
 * Process-wide mutable list shared by every reader and writer of gallery images.
 */
package com.drarovik.burn.utils.img;

import java.util.ArrayList;
import java.util.List;

/**
 * GalleryActivity 预览的图片
 */
public class GalleryImageList {
    public static List<ImageItem> images = new ArrayList<>();
}
