/*
 * Serializable login response with profile fields and the user's default exam. The fixed
 * serialVersionUID keeps the serialized form compatible while the fields remain compatible.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

public class LoginResult implements Serializable{

    public static final long serialVersionUID = 1L;

    public String loginNum;//登录次数
    public String age;
    public String birthday;
    public String nickname;
    public String head_img_url;
    public String gender;
    public String qq;
    public String mobile;
    public String r_name;
    public String uid;
    public String app_random_id;
    public String username;
    public DefaultExamBean default_exam;

    /**
     * id is a boxed Integer, so it stays null when the response omits it.
     */
    public static class DefaultExamBean implements Serializable {

        public Integer id;
        public String name;
    }
}
