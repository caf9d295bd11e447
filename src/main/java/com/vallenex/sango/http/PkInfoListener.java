/*
 * Receives a single match record and keeps it in the public pkInfo field for callers to read. Only
 * a 200 reply is parsed, using a Gson built with the project's Date serializer and deserializer.
 * Any other status, a failure or a cancellation leaves pkInfo as it was, null until the first 200
 * reply. A failure or a cancellation also shows a toast.
 */
package com.vallenex.sango.http;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vallenex.sango.gson.DateDeserializer;
import com.vallenex.sango.gson.DateSerializer;
import com.vallenex.sango.server.domain.PkListInfo;
import com.vallenex.sango.util.GameUtils;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

/**
 * 请求对局信息的HTTP请求监听器
 */
public final class PkInfoListener implements Net.HttpResponseListener {

    /** 对局信息 */
    public PkListInfo pkInfo;

    @Override
    public final void handleHttpResponse(final Net.HttpResponse httpResponse) {
        if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
            GsonBuilder builder = new GsonBuilder();
            // 匹配全类型时间序列化
            builder.registerTypeAdapter(Date.class, new DateSerializer()).setDateFormat(DateFormat.LONG);
            // 匹配全类型时间反序列化
            builder.registerTypeAdapter(Date.class, new DateDeserializer()).setDateFormat(DateFormat.LONG);
            Gson gson = builder.create();
            // PkListInfo is not generic, so this TypeToken yields the same Type as
            // PkListInfo.class. The result is one object, not a list.
            Type type = new TypeToken<PkListInfo>() {
            }.getType();
            this.pkInfo = gson.fromJson(httpResponse.getResultAsString(), type);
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
