/*
 * Serializable help entry: a question, its answer and remark, plus type, order and creation
 * details, all kept as strings.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

public class HelpResult implements Serializable {

    public String id;
    public String submit_id;
    public String type_id;
    public String order_no;
    public String question;
    public String answer;
    public String remark;
    public String create_time;
    public String help_type_name;
}
