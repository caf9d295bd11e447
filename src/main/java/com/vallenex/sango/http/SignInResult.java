/*
 * Network response listener that reads the response body as a JSON object of string keys and
 * values into its public data field for the caller. Each response builds its own Gson with Date
 * adapters for writing and reading. A transport failure or a cancellation only shows a toast and
 * changes nothing else.
 */
package com.vallenex.sango.http;

import com.badlogic.gdx.Net;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vallenex.sango.gson.DateDeserializer;
import com.vallenex.sango.gson.DateSerializer;
import com.vallenex.sango.util.GameUtils;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 请求字符串Map的HTTP请求监听器
 */
public final class SignInResult implements Net.HttpResponseListener {

    /** Map集合 */
    public Map<String, String> data;

    /**
     * The body is parsed for any status code, unlike the listeners that check for 200. A non-JSON
     * error body makes fromJson throw.
     */
    @Override
    public final void handleHttpResponse(final Net.HttpResponse httpResponse) {
        // A new builder per response means nothing from an earlier parse carries over into this
        // one.
        GsonBuilder builder = new GsonBuilder();
        // 匹配全类型时间序列化
        builder.registerTypeAdapter(Date.class, new DateSerializer()).setDateFormat(DateFormat.LONG);
        // 匹配全类型时间反序列化
        builder.registerTypeAdapter(Date.class, new DateDeserializer()).setDateFormat(DateFormat.LONG);
        Gson gson = builder.create();
        // The TypeToken keeps the generic types, so keys and values come back as strings.
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        // An empty body makes fromJson return null, so data can be null even though a response
        // arrived.
        this.data = gson.fromJson(httpResponse.getResultAsString(), type);
    }

    @Override
    public final void failed(Throwable t) {
        // Shows a toast only. data keeps its previous value, null for a new listener.
        GameUtils.showToast("与服务器通信失败，请稍后重试！");
    }

    @Override
    public final void cancelled() {
        // Like failed, this leaves data unchanged.
        GameUtils.showToast("与服务器通信请求被取消了！");
    }
}
