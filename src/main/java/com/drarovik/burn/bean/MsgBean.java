/*
 * Carries one page of messages; list is a public field, while count is read through getCount. Each
 * ListBean holds one notice plus ischeck, a flag used while editing. is_read is the only server
 * field with a setter, so the read state can be changed in memory.
 */
package com.drarovik.burn.bean;

import java.util.List;

/**
 * 我的消息：未读数 count 与消息列表 list
 */
public class MsgBean {
    /**
     * Kept as a string, so convert it before comparing or counting.
     */
    private String count;
    public List<ListBean> list;

    public String getCount() {
        return count;
    }

    public static class ListBean {
        private String id;
        private String notice_type;
        private String notice_type_name;
        private String content;
        private String dealwith_reply;
        private String creatime;
        private String business_key;
        private String is_read;
        public boolean ischeck;  //是否编辑

        public String getId() {
            return id;
        }

        public String getNotice_type() {
            return notice_type;
        }

        public String getNotice_type_name() {
            return notice_type_name;
        }

        public String getContent() {
            return content;
        }

        public String getDealwith_reply() {
            return dealwith_reply;
        }

        public String getCreatime() {
            return creatime;
        }

        public String getBusiness_key() {
            return business_key;
        }

        public String getIs_read() {
            return is_read;
        }

        public void setIs_read(String is_read) {
            this.is_read = is_read;
        }
    }
}
