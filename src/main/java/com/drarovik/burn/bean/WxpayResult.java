/*
 * Holds payment request fields (app id, timestamp, partner id, nonce, sign, package, prepay id) as
 * strings, each starting empty.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

public class WxpayResult implements Serializable
{
	public String appid = "";
	public String timestamp = "";
	public String partnerid = "";
	public String noncestr = "";
	public String sign = "";
	public String packageValue = "";
	public String prepayid = "";
}
