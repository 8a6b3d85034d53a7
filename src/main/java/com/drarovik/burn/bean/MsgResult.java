package com.drarovik.burn.bean;

import java.io.Serializable;

/**
 * Serializable notification message. notice_type_name, create_time and dealwith_reply default to
 * "", and ischeck is a mutable selection flag.
 */
public class MsgResult implements Serializable {

    public String id;
    public String uid;
    public String notice_type;
    public String notice_type_name = "";
    public String content;
    public String remark;
    public String business_key;
    public String is_read;  //已读状态
    public String create_time = "";
    public boolean ischeck;  //是否编辑
    public String dealwith_reply = ""; //回复内容


}
