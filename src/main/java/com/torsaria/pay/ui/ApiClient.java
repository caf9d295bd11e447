/*
 * Blocking HTTP POST helper. request forwards to post, which form-encodes the Gson JSON of the
 * LoginParams under one field, sends it, reads the whole reply and parses it as a JSON object. On
 * Android it must run off the main thread. Every failure reaches the caller as an exception.
 */
package com.torsaria.pay.ui;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the request's parameters, as JSON in the form field named by key, to the SDK's server and
 * reads its JSON answer.
 */
final class ApiClient {
	private ApiClient() {
	}

	static JSONObject post(Context context, String url, LoginParams params, String key) throws Exception {
		// Both the key and the JSON are URL-encoded: key "data" with {"a":1} becomes
		// data=%7B%22a%22%3A1%7D.
		byte[] body = (URLEncoder.encode(key, "UTF-8") + "="
				+ URLEncoder.encode(new Gson().toJson(params), "UTF-8")).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 15000 ms for connecting and 15000 ms for each read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// An HTTP error status makes getInputStream throw, so only a successful reply is
			// parsed.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				text.write(buffer, 0, n);
			}
			in.close();
			// A reply body that is not a JSON object throws JSONException.
			return new JSONObject(text.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}

	static JSONObject request(Context context, String url, LoginParams params, String key) throws Exception {
		return post(context, url, params, key);
	}
}
