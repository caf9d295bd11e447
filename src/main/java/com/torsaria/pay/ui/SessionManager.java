/*
 * Lazily created process-wide singleton whose only job is a short failure toast.
 */
package com.torsaria.pay.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Tells the player when a payment made after logging in did not go through.
 */
final class SessionManager {
	private static SessionManager instance;

	private SessionManager() {
	}

	/**
	 * The context argument is not kept. The first call creates the instance and later calls return
	 * the same one.
	 */
	static SessionManager getInstance(Context context) {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	void handlePayFailure(Context context) {
		// Toast.show needs a thread with a Looper, normally the UI thread.
		Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
	}
}
