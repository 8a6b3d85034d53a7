/*
 * Plain, non-serializable record of one tracking event: stay duration, user, client, creation
 * time, module, exam id and version. Every value is a String that callers set and read through
 * accessors, with no conversion or validation. client is the only field with a preset value,
 * "android"; the rest start null until set. A caller fills the fields one by one and then reads
 * them back out through the getters.
 */
package com.drarovik.burn.bean;

public class MaiDianBean {

    private String stay_duration; // 停留时长
    private String user_id;
    /**
     * Preset so events carry a client value even if setClient is never called.
     */
    private String client = "android";
    private String create_time; // 创建时间
    private String module; // 模块
    private String exam_id; // 考试类别ID
    private String version;

    public String getStay_duration() {
        return stay_duration;
    }

    public void setStay_duration(String stay_duration) {
        this.stay_duration = stay_duration;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getExam_id() {
        return exam_id;
    }

    public void setExam_id(String exam_id) {
        this.exam_id = exam_id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
