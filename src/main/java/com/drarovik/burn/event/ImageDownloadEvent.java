/*
 * Mutable event whose public urls list is set by the poster and read by subscribers.
 */
package com.drarovik.burn.event;

import java.util.List;

/**
 * 图片下载任务，urls 为空时只触发队列继续
 */
public class ImageDownloadEvent {
    public List<String> urls;
}
