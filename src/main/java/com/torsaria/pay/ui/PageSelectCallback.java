/*
 * Callback that takes a page key string.
 */
package com.torsaria.pay.ui;

/**
 * Moves the pay dialog to the page named by a key.
 */
public interface PageSelectCallback {
	void onSelect(String key);
}
