/*
 * Checked exception that keeps a numeric code and its message as public fields.
 */
package com.drarovik.burn.net.exception;

public class ResponeException extends Exception {
    public int err_code;
    public String err_message;
    public ResponeException(int err_code, String err_message) {
        super(err_message);
        this.err_code = err_code;
        this.err_message = err_message;
    }
}
