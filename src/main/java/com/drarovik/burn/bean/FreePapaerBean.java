/*
 * Describes the exam, subject and question-type tree used to build a paper. Exams and subjects
 * return their name to the picker. Type entries carry a selected flag that the screen can toggle.
 * Every field except selected has only a getter.
 */
package com.drarovik.burn.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * 智能测评 / 自由组卷：考试、科目及题型
 */
public class FreePapaerBean implements IPickerViewData {
    private String id;
    private String name;
    private List<SubjectsBean> subjects;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SubjectsBean> getSubjects() {
        return subjects;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * Second picker level; its type list holds the choices available beneath this subject.
     */
    public static class SubjectsBean implements IPickerViewData {
        private String id;
        private String name;
        private List<TypeBean> type;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<TypeBean> getType() {
            return type;
        }

        @Override
        public String getPickerViewText() {
            return name;
        }

        /**
         * A question type offered under a subject; it is not a picker item itself.
         */
        public static class TypeBean {
            private String type_id;
            private String type_name;
            /**
             * Defaults to false; it is the only field here with a setter.
             */
            private boolean selected;

            public String getType_id() {
                return type_id;
            }

            public String getType_name() {
                return type_name;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
