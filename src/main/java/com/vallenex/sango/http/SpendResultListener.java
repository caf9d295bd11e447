/*
 * Records whether a coin-spending request succeeded. A 200 reply sets succeeded from its result
 * string. Any other status, a failure or a cancellation leaves the flag as it was (false by
 * default), and the latter two show a toast.
 */
package com.vallenex.sango.http;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.google.gson.Gson;
import com.vallenex.sango.json.BaseResponse;
import com.vallenex.sango.util.GameUtils;

/**
 * 请求消耗三国币并返回消息的HTTP请求监听器
 */
public final class SpendResultListener implements Net.HttpResponseListener {

    /** 是否扣费成功 */
    public boolean succeeded = false;

    @Override
    public final void handleHttpResponse(final Net.HttpResponse httpResponse) {
        if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
            BaseResponse response = new Gson().fromJson(httpResponse.getResultAsString(), BaseResponse.class);
            // contentEquals compares the exact text, so "SUCCESS" or " success" count as a failed
            // charge.
            if ("success".contentEquals(response.getResult())) {
                this.succeeded = true;
            } else {
                this.succeeded = false;
            }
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
