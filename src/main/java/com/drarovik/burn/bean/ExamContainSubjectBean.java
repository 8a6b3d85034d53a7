/*
 * Serializable exam entry with its id, its name and the subjects it contains.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;
import java.util.List;

public class ExamContainSubjectBean implements Serializable {

    public String id;
    public String name;
    public List<SubjectBean> subjects;
}
