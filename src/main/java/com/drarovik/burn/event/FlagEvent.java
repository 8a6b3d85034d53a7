/*
 * Immutable event carrying one boolean that subscribers read through getFlag.
 */
package com.drarovik.burn.event;

/**
 * 焚题数据变更事件，flag 为 true 时刷新
 */
public class FlagEvent {
    private boolean flag;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
