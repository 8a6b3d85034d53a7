// Stand-in for OkGo 3.0.4 HttpException: network / server failures of a request.
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {
    public HttpException(String message) { super(message); }
    public static HttpException COMMON(String message) { return new HttpException(message); }
    public static HttpException NET_ERROR() { return new HttpException("network error! http response code is 404 or 5xx!"); }
}
