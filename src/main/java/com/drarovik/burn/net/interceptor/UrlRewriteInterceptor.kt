/*
 * An OkHttp interceptor that lets RequestSigner rewrite the outgoing request, then points it at
 * the host set in the api_host string resource. An HttpUrl result replaces the URL and a
 * RequestBody result becomes a POST body; any other result, including null, leaves the request
 * unchanged.
 */
package com.drarovik.burn.net.interceptor

import com.drarovik.burn.app.App
import com.drarovik.burn.net.RequestSigner
import com.drarovik.tcburn.R
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * 重写Url
 */
class UrlRewriteInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request: Request = chain.request()
        val signed = RequestSigner.getInstance().intercept(chain)
        if (signed != null) {
            when (signed) {
                is HttpUrl -> request = request.newBuilder().url(signed).build()
                is RequestBody -> request = request.newBuilder().post(signed).build()
            }
        }
        // Scheme, host and port come from the api_host setting; path and query are kept.
        val host = HttpUrl.parse(App.getAppContext().getString(R.string.api_host))!!
        // This runs after signing, so the signer sees the request's original URL.
        request = request.newBuilder().url(request.url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build()).build()
        return chain.proceed(request)
    }
}
