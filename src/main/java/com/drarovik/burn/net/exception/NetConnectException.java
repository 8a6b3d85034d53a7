/*
 * Checked exception that carries only a message.
 */
package com.drarovik.burn.net.exception;

public class NetConnectException extends Exception{

    public NetConnectException( String err_message){
        super(err_message);
    }
}
