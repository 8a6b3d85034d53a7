package com.drarovik.burn.bean;

import java.io.Serializable;

/**
 * Serializable collection summary whose type and count both default to "".
 */
public class MyCollectionResult  implements Serializable {
    public String type = "";    // 收藏类型
    public String count = ""; // 收藏数量
}
