// Stand-in for OkGo 3.0.4 CallAdapter: turns a request into another call type (e.g. an Rx Observable).
package com.lzy.okgo.adapter;

import com.lzy.okgo.request.base.Request;

public interface CallAdapter<T, R> {
    R adapt(Request<T, ?> request);
}
