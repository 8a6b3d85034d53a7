/*
 * Plain record for one downloaded audio file as stored in the AUDIO_ENTITY table, built and read
 * by AudioEntityDao through the all-fields constructor and the accessors.
 */
package com.drarovik.burn.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 离线试卷的音频文件：url 下载到 path，status 0 未完成 / 1 已完成，topicId 所属题目
 */
@Entity
public class AudioEntity {
    /**
     * Null until the row is inserted; SQLite then assigns the key and the DAO writes it back here,
     * and update later uses it to find the row.
     */
    @Id(autoincrement = true)
    private Long id;
    private String url;
    private String path;
    /**
     * Primitive, so it is always written, matching the NOT NULL STATUS column.
     */
    private int status;
    private String topicId;

    public AudioEntity(Long id, String url, String path, int status, String topicId) {
        this.id = id;
        this.url = url;
        this.path = path;
        this.status = status;
        this.topicId = topicId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTopicId() {
        return this.topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
