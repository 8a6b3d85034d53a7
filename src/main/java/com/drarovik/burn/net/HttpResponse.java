/*
 * Has no setters or constructor: instances are filled by parsing JSON, as in
 * ApiClient.JsonResponseParser, and are only read through the getters.
 */
package com.drarovik.burn.net;

/**
 * 服务器统一返回格式：success、code、msg、data
 */
public class HttpResponse<T> {

    private boolean success;
    private int code;
    private String msg;
    private T data;

    public boolean getSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
