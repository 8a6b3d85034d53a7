/*
 * Mutable event of public flags and profile fields; MyQuestionFragment refreshes on any instance
 * regardless of their values.
 */
package com.drarovik.burn.event;

/**
 * 用户信息变更事件（资料更新、登录、登出）
 */
public class UserEvent {
    public boolean updateProfile;
    public String nickname;
    public String userPic;
    public boolean loggedIn;
    public boolean loggedOut;
}
