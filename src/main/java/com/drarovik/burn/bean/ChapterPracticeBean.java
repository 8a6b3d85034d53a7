/*
 * Serializable response holder pairing a list of chapter practice results with the most recent
 * practice record; both stay null until set.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;
import java.util.List;

public class ChapterPracticeBean implements Serializable {

    private List<ChapterPracticeResult> list;

    public List<ChapterPracticeResult> getList() {
        return list;
    }

    public void setList(List<ChapterPracticeResult> list) {
        this.list = list;
    }

    private LastChapterPracticeRecordBean last;

    public LastChapterPracticeRecordBean getLast() {
        return last;
    }

    public void setLast(LastChapterPracticeRecordBean last) {
        this.last = last;
    }
}
