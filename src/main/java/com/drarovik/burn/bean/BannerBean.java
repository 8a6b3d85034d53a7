/*
 * Serializable holder for a banner's image path and its link, both set in the constructor and
 * changeable through setters.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

/**
 * Carries no validation, so either value may be null or empty as given.
 */
public class BannerBean implements Serializable{

    //图片路径
    private String savepath;
    //点击跳转链接
    private String link;

    public BannerBean(String savepath, String link) {
        this.savepath = savepath;
        this.link = link;
    }

    public String getSavepath() {
        return savepath;
    }

    public void setSavepath(String savepath) {
        this.savepath = savepath;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
