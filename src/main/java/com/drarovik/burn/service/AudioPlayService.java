/*
 * Bound service that plays one audio URL at a time through a single reused MediaPlayer. Clients
 * bind, get a PlaybackBinder and call play(url, offset), which prepares asynchronously. onPrepared
 * then starts playback, posts a "start" ValueSpec on EventBus and launches a ProgressThread. That
 * thread posts position, duration and offset once a second while the player runs. Completion posts
 * "playOver" with the same offset. A shared generation counter lets each new progress thread
 * retire earlier ones.
 */
package com.drarovik.burn.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.drarovik.burn.topic.ValueSpec;
import com.drarovik.burn.utils.Logger;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class AudioPlayService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private PlaybackBinder binder = new PlaybackBinder();
    /**
     * Echoed as the third value of every progress and playOver event; the player itself never
     * seeks to it.
     */
    private int startOffset;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Playback stops once the last client unbinds.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("", "audioServiceTest  - onCreate");
        // Listeners are set once here; play() reuses this same player through reset().
        mediaPlayer.setOnPreparedListener(this); // 设置准备函数监听器
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        if (!player.isPlaying()) {
            player.start(); // 当缓冲结束后开始播放
            completed = false;
            EventBus.getDefault().post(ValueSpec.of("start"));
            // Constructing the thread bumps progressGeneration, so any older progress thread
            // leaves its loop at its next check.
            new ProgressThread().start(); // 启动线程
        }
    }

    /**
     * Set by onCompletion; restart() reads it to decide whether a new progress thread is needed.
     */
    private Boolean completed = false;
    /** Each new progress thread stops the ones before it, so one thread posts at a time. */
    private volatile int progressGeneration;

    @Override
    public void onCompletion(MediaPlayer player) {
        completed = true;
        ValueSpec over = ValueSpec.of("playOver");
        over.setThird(startOffset);
        EventBus.getDefault().post(over);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        EventBus.getDefault().unregister(this);
    }

    public class PlaybackBinder extends Binder {
        public AudioPlayService getService() {
            return AudioPlayService.this;
        }

        public void play(String url, int offset) {
            startOffset = offset;
            // reset returns the player to its idle state, which setDataSource requires before it
            // accepts a new URL.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(url); // 设置数据源
                // prepareAsync returns at once; playback begins later in onPrepared.
                mediaPlayer.prepareAsync(); // 准备播放
                // Set only when setDataSource and prepareAsync did not throw; on failure the
                // player holds no URL.
                AudioPlayService.this.currentUrl = url;
            } catch (IOException e) {
                Logger.logDebug("该资源无法播放--");
                AudioPlayService.this.currentUrl = null;
                e.printStackTrace();
            }
        }

        public void pause() {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        /**
         * The progress thread exits once playback pauses, so resuming starts a fresh one.
         */
        public void resume() {
            mediaPlayer.start();
            new ProgressThread().start();
        }

        public boolean isPlaying() {
            return mediaPlayer.isPlaying();
        }

        public void restart() {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                // After completion no progress thread is running, while during playback the
                // existing one keeps going; a second thread there would only retire the first.
                if (completed) {
                    new ProgressThread().start();
                }
            }
        }

        public void seekTo(int offset) {
            mediaPlayer.seekTo(offset);
        }
    }

    public class ProgressThread extends Thread {
        /**
         * The counter is bumped when the thread object is created, not when start() is called.
         */
        private final int generation = ++progressGeneration;

        @Override
        public void run() {
            try {
                // The loop ends when playback stops, when the player reference is null, or when a
                // newer thread has taken over.
                while  (mediaPlayer != null && mediaPlayer.isPlaying() && generation == progressGeneration) {
                    int total = mediaPlayer.getDuration();
                    int currentTime = mediaPlayer.getCurrentPosition();

                    ValueSpec valueSpec = new ValueSpec("progress");
                    // For example, 5 seconds into a 30 second track played with offset 2, this
                    // event carries 5000, 30000 and 2, since MediaPlayer reports milliseconds.
                    valueSpec.setFirst(currentTime);
                    valueSpec.setSecond(total);
                    valueSpec.setThird(startOffset);
                    EventBus.getDefault().post(valueSpec);
                    // Interrupting the thread during this sleep lands in the catch and ends the
                    // loop.
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String currentUrl;

    public String getCurrentUrl() {
        // Null until a play call succeeds, and null again after a play call fails.
        return currentUrl;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

}
