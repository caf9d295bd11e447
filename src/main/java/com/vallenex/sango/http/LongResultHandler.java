/*
 * Turns a 200 reply's result into a number and hands it to the ResponseCallback given to the
 * constructor, as the roleId of a new RoleData. Nothing is stored on this object. Failure and
 * cancellation are not overridden here.
 */
package com.vallenex.sango.http;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.google.gson.Gson;
import com.vallenex.sango.base.event.AbstractHttpCallback;
import com.vallenex.sango.base.event.ResponseCallback;
import com.vallenex.sango.base.event.RoleData;
import com.vallenex.sango.json.BaseResponse;

/**
 * 请求Long型返回结果的HTTP请求回调处理器
 */
public final class LongResultHandler extends AbstractHttpCallback {

    public LongResultHandler(ResponseCallback callback) {
        super(callback);
    }

    @Override
    public final void handleHttpResponse(final Net.HttpResponse httpResponse) {
        if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
            BaseResponse response = new Gson().fromJson(httpResponse.getResultAsString(), BaseResponse.class);
            // Long.valueOf throws NumberFormatException on text that is not a decimal number. For
            // example "42" gives 42, but "ok" throws before the callback runs.
            Long result = Long.valueOf(response.getResult());
            RoleData data = new RoleData();
            data.roleId = result;
            this.callback.onResponse(data);
        }
    }
}
