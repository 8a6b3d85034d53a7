/*
 * Started service that downloads image URLs through Picasso one at a time. The queue is restored
 * from CacheStore on each start command, and more URLs arrive as ImageDownloadEvents over
 * EventBus. addToQueue appends new URLs and starts the head of the queue when idle. Every load,
 * success or failure, removes its URL and calls addToQueue again, so the queue drains in order.
 * The loaded bitmaps are not kept; the effect is to fill Picasso's caches.
 */
package com.drarovik.burn.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.TextUtils;

import com.drarovik.burn.event.ImageDownloadEvent;
import com.drarovik.burn.utils.CacheStore;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.utils.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.OkHttpDownloader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownloadImageService extends Service {
    /**
     * 1024 * 1024 * 800 is 838,860,800 bytes, which still fits in an int.
     */
    public static final Integer DISK_CACHE_SIZE = 1024 * 1024 * 800;
    private Picasso picasso;
    public boolean downloading = false;
    public List<String> urlQueue;
    /**
     * Keeping the target in a field holds it strongly. Otherwise its callbacks could be lost,
     * leaving downloading true and the queue stalled.
     */
    private Target target; // Picasso holds targets weakly

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here lets addToQueue receive ImageDownloadEvents posted anywhere in the app.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        loadQueue();
        return super.onStartCommand(intent, flags, startId);
    }

    private void loadQueue() {
        // The stored object must be an ArrayList of strings for this cast to work; a missing entry
        // yields a fresh empty list.
        urlQueue = (ArrayList<String>) CacheStore.get(this).getAsObject("IMAGE_URL_KEY");
        if (urlQueue == null) {
            urlQueue = new ArrayList<>();
        }
        // An event with no URLs adds nothing and only starts the queue head when idle.
        addToQueue(new ImageDownloadEvent());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public synchronized void addToQueue(ImageDownloadEvent event) {
        if (!ListUtils.isEmpty(event.urls)) {
            for (String url : event.urls) {
                if (!TextUtils.isEmpty(url)) {
                    if (urlQueue.contains(url)) {
                        Logger.logInfo("该下载任务已经存在队列中！");
                    } else {
                        urlQueue.add(url);
                        Logger.logDebug("该下载任务添加队列成功！");
                    }
                }
            }
        }

        // The downloading flag keeps at most one load in flight; the queue is served from the
        // front.
        if (urlQueue.size() > 0 && !downloading) {
            download(urlQueue.get(0));
        }

    }

    private void download(String url) {
        downloading = true;
        initPicasso(this);
        // Both success and failure go to onDownloadDone, so a failing URL is dropped instead of
        // retried.
        picasso.load(url).into(target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Logger.logDebug("该任务下载完成");
                onDownloadDone(url);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Logger.logDebug("该任务下载失败");
                onDownloadDone(url);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    private void onDownloadDone(String url) {
        downloading = false;
        // The flag is cleared before addToQueue runs, so the next head can start; remove drops the
        // first matching entry.
        urlQueue.remove(url);
        addToQueue(new ImageDownloadEvent());
    }


    @Deprecated
    private void initPicasso(Context context) {
        // Built once per service instance. Registering it as the singleton makes Picasso.with
        // return this cached instance elsewhere.
        if (picasso == null) {
            picasso = new Picasso.Builder(context)
                    .downloader(new OkHttpDownloader(context, DISK_CACHE_SIZE))
                    .build();
            Picasso.setSingletonInstance(picasso);
        }
    }

}
