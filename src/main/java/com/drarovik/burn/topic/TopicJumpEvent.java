/*
 * Immutable event; index is fixed at construction and read directly by subscribers.
 */
package com.drarovik.burn.topic;

/**
 * 答题卡点击：跳到第 index 题（从 0 起）
 */
public class TopicJumpEvent {
    public final int index;

    public TopicJumpEvent(int index) {
        this.index = index;
    }
}
