/*
 * Holds app version details; fields start as 0 or an empty string rather than null.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

/***
 * app版本信息
 *
 */

public class VersionInfo implements Serializable {
    public Integer apk_version = 0;
    public String apk_m_url = "";
    public String updateContent = "";
    public Integer type = 0;
}
