/*
 * Serializable download entry for one image URL. Its cancel, start and finish flags all start
 * false and are changed directly by callers.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

public class DownloadQueue implements Serializable {
    public String imageUrl;
    public boolean isCancel;
    public boolean isStart;
    public boolean isFinish;

    public DownloadQueue() {
    }

    public DownloadQueue(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
