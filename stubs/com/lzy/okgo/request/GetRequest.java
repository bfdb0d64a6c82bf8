/* Stand-in for OkGo's GetRequest (see com.lzy.okgo.OkGo): params go into the query. */
package com.lzy.okgo.request;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.request.base.Request;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder generateRequest(Callback<T> callback) {
        HttpUrl.Builder url = HttpUrl.get(this.url).newBuilder();
        for (String[] param : params) url.addQueryParameter(param[0], param[1]);
        return new okhttp3.Request.Builder().url(url.build()).get();
    }
}
