/*
 * No-argument callback that the view builders hold and run in place of a listener.
 */
package com.torsaria.pay.ui;

/**
 * An action handed to the view builders: a title-bar button, a key, a text change or a dropdown.
 */
interface Action2 {
	void perform();
}
