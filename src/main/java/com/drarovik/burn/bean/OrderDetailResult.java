/*
 * One product line of an order, with getters only. All values, price included, are strings and
 * must be parsed before doing arithmetic. It is Serializable so it can be passed in an Intent.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

/**
 * 订单中的单个产品
 */
public class OrderDetailResult implements Serializable {
    private String proname;
    private String itemtotal;
    private String state;  //"2" 有到期时间
    private String enddate;
    private String price;

    public String getProname() {
        return proname;
    }

    public String getItemtotal() {
        return itemtotal;
    }

    public String getState() {
        return state;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getPrice() {
        return price;
    }
}
