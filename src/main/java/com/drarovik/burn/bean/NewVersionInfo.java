/*
 * Serializable description of an available app update, read from server data. Several getters
 * supply defaults or transform values: forbidden falls back to "0", target_size to "",
 * version_name to version, and the update text comes from information with escaped newlines turned
 * into real ones. The getApk_m_url and getApk_version pairs read and write the same url and
 * version fields as getUrl and getVersion.
 */
package com.drarovik.burn.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewVersionInfo implements Serializable{

    // id
    private String id;
    // client
    private String client;
    // 地址
    private String url;
    // 版本
    private String version;
    // 更新方式标记
    private String forbidden;
    // 发布时间
    private String create_time;
    // 介绍
    private String information;
    // 描述
    @SerializedName("description") private String updateContent = "";
    // 包大小
    private String target_size = "";
    // 版本名称
    private String version_name = "";

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getForbidden() {
        // Stores "0" in place of a missing value, so later reads and serialization also see "0".
        if(forbidden == null){
            forbidden = "0";
        }
        return forbidden;
    }

    public void setForbidden(String forbidden) {
        this.forbidden = forbidden;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    // 返回介绍内容，并把转义的换行符还原为真实换行
    public String getUpdateContent() {
        if(TextUtils.isEmpty(information)){
            return "";
        }else {
            // Turns each literal backslash-n pair into a real newline and keeps the result in
            // information, so the replacement runs at most once for a given text.
            if(information.contains("\\n")){
                information = information.replace("\\n","\n");
            }
            return information;
        }
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getTarget_size() {
        // Maps null to "" so callers can display the size without a null check.
        return target_size == null ? "" : target_size;
    }

    public void setTarget_size(String target_size) {
        this.target_size = target_size;
    }

    public String getVersion_name() {
        // Falls back to the raw version when no display name is set, which may itself be null.
        if(TextUtils.isEmpty(version_name)){
            return version;
        }else {
            return version_name;
        }
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }


    /**
     * Alias accessor; reads and writes the same url field as getUrl and setUrl.
     */
    public String getApk_m_url() {
        return url;
    }

    public void setApk_m_url(String url) {
        this.url = url;
    }

    /**
     * Parses version as a whole number and returns 1 on any failure, e.g. "12" gives 12, while
     * "1.2" or null gives 1.
     */
    public Integer getApk_version() {
        try {
            return Integer.parseInt(version);
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Writes the same field that getVersion reads.
     */
    public void setApk_version(String version) {
        this.version = version;
    }

}
