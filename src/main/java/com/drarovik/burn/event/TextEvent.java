/*
 * Mutable event with three public fields that posters set and subscribers read directly.
 */
package com.drarovik.burn.event;

/**
 * 切换考试类型事件：name 为考试名称，content 为考试 id
 */
public class TextEvent {
    public boolean enabled;
    public String name;
    public String content;
}
