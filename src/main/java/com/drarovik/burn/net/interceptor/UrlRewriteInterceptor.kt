package com.drarovik.burn.net.interceptor

import com.drarovik.burn.net.RequestSigner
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
        // An HttpUrl replaces the URL, and a RequestBody is sent as POST. Null or any other type
        // leaves the request unchanged.
        val new = RequestSigner.instance.intercept(chain)
        if (new != null) {
            when (new) {
                is HttpUrl -> request = request.newBuilder().url(new).build()
                is RequestBody -> request = request.newBuilder().post(new).build()
            }
        }
        return chain.proceed(request)
    }
}
