/*
 * Copies a 200 reply's result string into the public result field. That field starts as "??" and
 * keeps this value when no 200 reply arrives. A failure or a cancellation only shows a toast.
 */
package com.vallenex.sango.http;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.google.gson.Gson;
import com.vallenex.sango.json.BaseResponse;
import com.vallenex.sango.util.GameUtils;

/**
 * 请求消息的HTTP请求监听器
 */
public final class StringResultListener implements Net.HttpResponseListener {

    /** 返回消息 */
    public String result = "??";

    @Override
    public final void handleHttpResponse(final Net.HttpResponse httpResponse) {
        if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
            // Unlike ResultListener, the field has a non-null starting value, and a 200 reply
            // overwrites it with whatever getResult returns.
            BaseResponse response = new Gson().fromJson(httpResponse.getResultAsString(), BaseResponse.class);
            this.result = response.getResult();
        }
    }

    @Override
    public final void failed(Throwable t) {
        GameUtils.showToast("与服务器通信失败，请稍后重试！");
    }

    @Override
    public final void cancelled() {
        GameUtils.showToast("消费三国币的请求被取消了！");
    }
}
