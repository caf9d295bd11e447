/*
 * Single-method callback that receives a result as a string.
 */
package com.torsaria.pay.ui;

interface ResultCallback {
	void onResult(String result);
}
