/*
 * Public fields for one shared note on a question, with its author, source and praise state.
 */
package com.drarovik.burn.bean;

/**
 * 网友分享 / 我的笔记
 */
public class NetFriendShareBean {
    public String id;
    public String item_id;
    public String head_img_url;
    public String username;
    public String content;
    public String source;
    public String source_type;
    public String source_id;
    public int praise_count;
    public int is_praise;  //1 已点赞
}
