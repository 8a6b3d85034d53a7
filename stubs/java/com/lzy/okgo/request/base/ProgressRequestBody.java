// Stand-in for OkGo 3.0.4 ProgressRequestBody: the wrapper OkGo puts around every request body (field "requestBody").
package com.lzy.okgo.request.base;

import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {
    protected RequestBody requestBody;

    public ProgressRequestBody(RequestBody requestBody) { this.requestBody = requestBody; }

    @Override public MediaType contentType() { return requestBody.contentType(); }
    @Override public long contentLength() throws IOException { return requestBody.contentLength(); }
    @Override public void writeTo(BufferedSink sink) throws IOException { requestBody.writeTo(sink); }
}
