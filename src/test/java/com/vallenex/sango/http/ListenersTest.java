/*
 * Feeds each HTTP listener a fake response and checks what it stores or calls back. The fake is a
 * dynamic proxy, so any status and body can be paired without a network. Several tests reuse one
 * listener to show whether a later response overwrites an earlier result.
 */
package com.vallenex.sango.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.vallenex.sango.base.event.ResponseCallback;
import com.vallenex.sango.base.event.RoleData;
import com.vallenex.sango.server.domain.PkListInfo;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

public class ListenersTest {
    /**
     * getStatus answers with the given status, and every other method call on the proxy returns
     * the body string.
     */
    static Net.HttpResponse response(int status, String body) {
        return (Net.HttpResponse) Proxy.newProxyInstance(Net.HttpResponse.class.getClassLoader(),
                new Class<?>[]{Net.HttpResponse.class},
                (proxy, method, args) -> method.getName().equals("getStatus") ? new HttpStatus(status) : body);
    }

    @Test
    public void spendSucceedsOnlyOnSuccessWithStatus200() {
        SpendResultListener listener = new SpendResultListener();
        listener.handleHttpResponse(response(200, "{\"result\":\"success\"}"));
        assertTrue(listener.succeeded);
        // The flag is recomputed on each response, so a later non-success result clears an earlier
        // success.
        listener.handleHttpResponse(response(200, "{\"result\":\"insufficient\"}"));
        assertFalse(listener.succeeded);
        SpendResultListener refused = new SpendResultListener();
        // A status other than 200 fails even with a success body.
        refused.handleHttpResponse(response(500, "{\"result\":\"success\"}"));
        assertFalse(refused.succeeded);
    }

    @Test
    public void successListenerKeepsAnEarlierSuccess() {
        SuccessListener listener = new SuccessListener();
        listener.handleHttpResponse(response(200, "{\"result\":\"success\"}"));
        // Unlike SpendResultListener, a later fail leaves success set.
        listener.handleHttpResponse(response(200, "{\"result\":\"fail\"}"));
        assertTrue(listener.success);
    }

    @Test
    public void resultsKeepTheirValueOnErrorStatus() {
        StringResultListener text = new StringResultListener();
        text.handleHttpResponse(response(404, "not found"));
        // On 404 the body is ignored and the initial value stays.
        assertEquals("??", text.result);
        text.handleHttpResponse(response(200, "{\"result\":\"120\"}"));
        assertEquals("120", text.result);
        FileListListener files = new FileListListener();
        files.handleHttpResponse(response(500, ""));
        // files stays null on an error status and becomes a list only when a 200 response carries
        // a files array.
        assertNull(files.files);
        files.handleHttpResponse(response(200, "{\"files\":[\"20240101120000.zip\"]}"));
        assertEquals(Arrays.asList("20240101120000.zip"), files.files);
    }

    @Test
    public void pkListReadsEpochDatesAndCoinInfo() {
        PkListListener listener = new PkListListener();
        listener.handleHttpResponse(response(200, "[{\"imei\":\"a1\",\"coins\":1200,\"updateTime\":86400000,"
                + "\"mainCoinInfo\":{\"nickname\":\"kongming\",\"refDate\":1000},\"win\":2,\"lose\":1}]"));
        List<PkListInfo> list = listener.pkList;
        // Both dates are read as epoch milliseconds: 86400000 is one day after the epoch and 1000
        // is one second.
        assertEquals(86400000L, list.get(0).getUpdateTime().getTime());
        assertEquals(1000L, list.get(0).getMainCoinInfo().getRefDate().getTime());
        assertEquals("kongming", list.get(0).getMainCoinInfo().getNickname());
        assertEquals(1200, (int) list.get(0).getCoins());
    }

    @Test
    public void redPacketParsesTheBodyWhateverTheStatus() {
        RedPacketResult result = new RedPacketResult();
        // Status 500 does not stop parsing, and the a1 entry is stored as given.
        result.handleHttpResponse(response(500, "{\"__$$mode\":\"1\",\"a1\":\"100_12:00:00_1\"}"));
        assertEquals("100_12:00:00_1", result.data.get("a1"));
    }

    @Test
    public void handlersCallBackOnlyOn200AndReportFailures() {
        // One-element arrays let the anonymous callback record what it receives while the locals
        // stay final.
        final RoleData[] got = new RoleData[1];
        final boolean[] failed = new boolean[1];
        ResponseCallback callback = new ResponseCallback() {
            public void onFailed() {
                failed[0] = true;
            }

            public void onResponse(RoleData data) {
                got[0] = data;
            }

            public void onCancelled() {
            }
        };
        // On 403 onResponse is not called, so got[0] stays null.
        new LongResultHandler(callback).handleHttpResponse(response(403, "{\"result\":\"7\"}"));
        assertNull(got[0]);
        // The string 7 in result is parsed into the long roleId.
        new LongResultHandler(callback).handleHttpResponse(response(200, "{\"result\":\"7\"}"));
        assertEquals(7L, got[0].roleId);
        new RoleSetHandler(callback).handleHttpResponse(response(200, "{\"imei\":\"a1\",\"roleBases\":[{\"code\":\"R1\"}]}"));
        assertEquals("R1", got[0].roleSet.getRoleBases().get(0).getCode());
        // failed, which handles a transport error, reaches onFailed.
        new RoleBaseHandler(callback).failed(new java.io.IOException());
        assertTrue(failed[0]);
    }
}
