package com.drarovik.burn.event;

/**
 * 登录或购买后通知刷新考试类型
 */
public class SimpleEvent {
}
