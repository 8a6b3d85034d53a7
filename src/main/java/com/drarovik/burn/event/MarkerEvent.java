package com.drarovik.burn.event;

/**
 * 通知题目页重新绑定当前题目
 */
public class MarkerEvent {
}
