/*
 * Describes an exam subject with its source types. As a picker option it shows its name, and the
 * purchased flag is kept as a raw string.
 */
package com.drarovik.burn.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.io.Serializable;
import java.util.List;

/**考试科目
 */
public class SubjectBean implements IPickerViewData, Serializable{
    public String id, name, code, exam_id, orderno;
    private String purchased;
    public List<SourceBean> source_type;

    public String getPurchased() {
        return purchased;
    }

    public void setPurchased(String purchased) {
        this.purchased = purchased;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
