/*
 * Base OkGo callback that converts each response into the subclass's declared type with
 * ResponseConverter.
 */
package com.drarovik.burn.net.callback;

import com.drarovik.burn.net.convert.ResponseConverter;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * @Description:OkGo 回调基类，按子类声明的泛型用 ResponseConverter 解析响应
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    /**
     * 该方法运行在子线程中
     */
    @Override
    public T convertResponse(Response response) throws Throwable {
        // Reads the type argument of the runtime class's direct superclass, so callbacks must be
        // created as subclasses naming a concrete type, such as an anonymous
        // ApiCallback<HttpResponse<X>>; a class without a parameterized superclass fails the cast.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new ResponseConverter<T>(type).convertResponse(response);
    }
}
