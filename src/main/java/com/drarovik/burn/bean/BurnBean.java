/*
 * Holds a question bank's name and its subjects for a two-level picker. Each level returns its
 * display name through getPickerViewText. Both are Serializable so they can travel in an Intent.
 */
package com.drarovik.burn.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.io.Serializable;
import java.util.List;

/**
 * 可焚题的题库及其科目
 */
public class BurnBean implements IPickerViewData, Serializable {
    private String name;
    private List<Subject> subject;

    public String getName() {
        return name;
    }

    public List<Subject> getSubject() {
        return subject;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * Second picker level; subjectid identifies the entry and subjectname is the text the picker
     * shows.
     */
    public static class Subject implements IPickerViewData, Serializable {
        private String subjectid;
        private String subjectname;
        private int item_count;

        public String getSubjectid() {
            return subjectid;
        }

        public String getSubjectname() {
            return subjectname;
        }

        public int getItem_count() {
            return item_count;
        }

        @Override
        public String getPickerViewText() {
            return subjectname;
        }
    }
}
