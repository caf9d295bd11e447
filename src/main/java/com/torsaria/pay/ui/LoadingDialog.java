/*
 * setCancelable must be called before show, which reads the flag once. showMessage dismisses the
 * dialog if it is showing, then toasts with the context saved by show, so show must come first.
 */
package com.torsaria.pay.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * A progress dialog while a task runs; showMessage closes it and shows how the task ended.
 */
final class LoadingDialog {
	private ProgressDialog dialog;
	private Context context;
	private boolean cancelable;

	void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	void show(Context context, String message) {
		this.context = context;
		dialog = ProgressDialog.show(context, null, message, true, cancelable);
	}

	void showMessage(String message) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
