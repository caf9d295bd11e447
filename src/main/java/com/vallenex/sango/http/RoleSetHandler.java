/*
 * Decodes a 200 reply as a RoleSetVo and passes it to the callback inside a RoleData with roleSet
 * set. No state is kept on this object, and a reply with any other status produces no callback.
 */
package com.vallenex.sango.http;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.google.gson.Gson;
import com.vallenex.sango.base.event.AbstractHttpCallback;
import com.vallenex.sango.base.event.ResponseCallback;
import com.vallenex.sango.base.event.RoleData;
import com.vallenex.sango.server.domain.RoleSetVo;

/**
 * 请求RoleSetVo信息的HTTP请求回调处理器
 */
public final class RoleSetHandler extends AbstractHttpCallback {

    public RoleSetHandler(ResponseCallback callback) {
        super(callback);
    }

    @Override
    public final void handleHttpResponse(final Net.HttpResponse httpResponse) {
        if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
            RoleSetVo roleSet = new Gson().fromJson(httpResponse.getResultAsString(), RoleSetVo.class);
            // RoleData is shared with the roleId and roleBase handlers, so the receiver must read
            // roleSet for this request.
            RoleData data = new RoleData();
            data.roleSet = roleSet;
            this.callback.onResponse(data);
        }
    }
}
