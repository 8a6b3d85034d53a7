/*
 * Apache HTTP socket factory whose sockets come from its own TLS SSLContext rather than from the
 * superclass: both the layered and the unconnected createSocket overloads delegate to that
 * context's socket factory.
 */
package com.drarovik.burn.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * @Description:SSL 套接字工厂
 */

public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Initialized after super returns and before the constructor body; getInstance can throw
     * NoSuchAlgorithmException, which is why the constructor declares it.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // Null key managers, trust managers and random source make the context use the platform
        // defaults. The truststore reaches only the superclass, while both overrides build sockets
        // from this context.
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket; with autoClose true, closing the TLS socket
        // also closes the underlying one.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
