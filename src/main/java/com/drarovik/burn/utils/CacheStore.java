/*
 * Two separate stores behind one class. Instances use Java serialization to write one file per key
 * under a directory created on construction, and read them back, giving null when the file is
 * missing or unreadable. The static methods reach the AUDIO_ENTITY table through the application's
 * shared DAO session to look up, insert and update download records.
 */
package com.drarovik.burn.utils;

import android.content.Context;

import com.drarovik.burn.app.App;
import com.drarovik.burn.dao.AudioEntity;
import com.drarovik.burn.dao.AudioEntityDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * 离线数据存储：对象按 key 序列化为目录下的文件；音频下载记录存于 greenDAO 数据库
 */
public class CacheStore {

    private final File dir;

    private CacheStore(File dir) {
        this.dir = dir;
        // The mkdirs result is ignored; if the directory cannot be created, the failure shows up
        // in put as an IOException.
        dir.mkdirs();
    }

    /**
     * 一般临时数据缓存目录
     */
    public static CacheStore get(Context context) {
        return new CacheStore(new File(FileUtils.getCacheDirectory(context), "cache"));
    }

    public static CacheStore get(File dir) {
        return new CacheStore(dir);
    }

    public void put(String key, Serializable value) throws IOException {
        // The key is used directly as the file name, and an existing file for that key is
        // overwritten.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        }
    }

    /**
     * 没有该 key 或读取失败时返回 null
     */
    public Object getAsObject(String key) {
        File file = new File(dir, key);
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Logger.logError("读取缓存异常:" + e.getMessage(), e);
            return null;
        }
    }

    public static List<AudioEntity> queryByUrl(String url) {
        // URL has no unique constraint, so several rows may match; an empty list means none was
        // recorded.
        return App.getDaoSession().getAudioEntityDao().queryBuilder()
                .where(AudioEntityDao.Properties.Url.eq(url)).list();
    }

    public static void insert(AudioEntity entity) {
        App.getDaoSession().getAudioEntityDao().insert(entity);
    }

    public static void update(AudioEntity entity) {
        // Finds the row by the entity's id, so the entity must come from a query or an earlier
        // insert.
        App.getDaoSession().getAudioEntityDao().update(entity);
    }
}
