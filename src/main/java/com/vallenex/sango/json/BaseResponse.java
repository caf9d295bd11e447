/*
 * Parse target for a server reply carrying one result string, read through its getter.
 */
package com.vallenex.sango.json;

/**
 * 服务器通用应答：{"result": "..."}
 */
public class BaseResponse {
    private String result;

    public String getResult() {
        return result;
    }
}
