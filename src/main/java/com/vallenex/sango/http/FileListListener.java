/*
 * Receives a file-list reply and keeps the names in the public files field. Only a 200 reply is
 * decoded. A failure or a cancellation only shows a toast and leaves files as it was.
 */
package com.vallenex.sango.http;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.google.gson.Gson;
import com.vallenex.sango.json.ArchiveResponse;
import com.vallenex.sango.util.GameUtils;

import java.util.List;

/**
 * 请求文件列表信息的HTTP请求监听器
 */
public final class FileListListener implements Net.HttpResponseListener {

    /** 文件名称集合 */
    public List<String> files;

    @Override
    public final void handleHttpResponse(final Net.HttpResponse httpResponse) {
        if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
            // Plain Gson is used here, without the Date adapters that the list listeners register,
            // and only getFiles is read from the result.
            ArchiveResponse response = new Gson().fromJson(httpResponse.getResultAsString(), ArchiveResponse.class);
            this.files = response.getFiles();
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
