/*
 * An order with its products; OrderDetailResult is Serializable too, so the whole order can be put
 * in an Intent.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单：产品列表 pro 与实付价格
 */
public class OrderResult implements Serializable {
    private String orderid;
    private String actual_price;
    private List<OrderDetailResult> pro;
    public boolean isCheck;  //是否选中（删除）

    public String getOrderid() {
        return orderid;
    }

    public String getActual_price() {
        return actual_price;
    }

    public List<OrderDetailResult> getPro() {
        return pro;
    }
}
