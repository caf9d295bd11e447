/*
 * Sets success when a 200 reply's result is exactly "success". No branch sets it back to false, so
 * once it is true the flag stays true for the life of this object. A failure or a cancellation
 * only shows a toast.
 */
package com.vallenex.sango.http;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.google.gson.Gson;
import com.vallenex.sango.json.BaseResponse;
import com.vallenex.sango.util.GameUtils;

/**
 * 请求成功|失败HTTP请求监听器
 */
public final class SuccessListener implements Net.HttpResponseListener {

    /** 是否成功 */
    public boolean success = false;

    @Override
    public final void handleHttpResponse(final Net.HttpResponse httpResponse) {
        // Other statuses and other result texts leave success at its current value, so the default
        // false is what marks a failed request.
        if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
            BaseResponse response = new Gson().fromJson(httpResponse.getResultAsString(), BaseResponse.class);
            if ("success".contentEquals(response.getResult())) {
                // 成功
                this.success = true;
            }
        }
    }

    @Override
    public final void failed(Throwable t) {
        GameUtils.showToast("与服务器通信失败，请稍后重试！");
    }

    @Override
    public final void cancelled() {
        GameUtils.showToast("与服务器通信请求被取消了！");
    }
}
