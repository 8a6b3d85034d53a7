// Stand-in for the QQ open SDK 3.x UiError: a failed QQ request.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
}
