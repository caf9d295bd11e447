/*
 * Runs one request off the main thread and hands a single string to a callback when it finishes.
 * doInBackground checks the network, sends the LoginParams through ApiClient and keeps the named
 * field of the JSON reply. onPostExecute passes that value on, or the empty string for no network,
 * an empty value or any failure.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torsaria.pay.ResourceKeyIds;
import com.torsaria.pay.ResourceKeys;

import org.json.JSONObject;

public class RequestTask extends AsyncTask<Void, Void, Boolean> {

	private ResultCallback callback;
	private Context context;
	private LoginParams config;
	private String title;
	private String fallback = "";
	/**
	 * Set in the background from the reply and read in onPostExecute, where the Boolean parameter
	 * of the same name shadows it.
	 */
	private String result;
	/**
	 * Cleared only when no network is found, so every other failure path depends on the Boolean
	 * result instead.
	 */
	private boolean success = true;



	public RequestTask(Context context, LoginParams descriptor,
			ResultCallback callback) {
		super();
		this.context = context;
		this.config = descriptor;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			if (NetworkHelper.getInstance(context).isNetworkAvailable()) {
				JSONObject root = ApiClient
						.request(context, UrlParamDecoder
								.decodeUrlParam("gzasKkBPHBqlqf9-cwqXF_vfYl6ZW_82"),
								config, ResourceKeys
										.get(ResourceKeyIds.REQUEST_FIELD));
				// getString throws when the reply lacks the field, and the catch then returns
				// false.
				result = root.getString(ResourceKeys
						.get(ResourceKeyIds.RESULT_FIELD));
				if (!result.equals("")) {
					return true;
				} else {
					return false;
				}
			} else {
				success = false;
				return false;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return false;
		}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		try {
			if (success) {
				if (result == true) {
					if (callback != null) {
						callback.onResult(this.result);
					}
				} else {
					if ("".equals(fallback)) {

					}
					if (callback != null) {
						callback.onResult("");
					}
				}
			} else {
				if (callback != null) {
					callback.onResult("");
				}
			}
		} catch (Exception e) {
			// Any exception in the branches above still reaches the callback once, with the empty
			// string.
			if (callback != null) {
				callback.onResult("");
			}
		}
	}

	@Override
	protected void onPreExecute() {
		title = config.getTitle();
		// Titles over 16 characters are cut to 15 plus "...", so a 20-character title becomes 18
		// characters. A null title throws here.
		if (title.length() > 16)
			title = title.substring(0, 15) + "...";
		super.onPreExecute();
	}

}
