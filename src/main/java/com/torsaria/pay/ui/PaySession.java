package com.torsaria.pay.ui;

/**
 * The session handed along the login and register views; it is only passed on.
 */
public interface PaySession {
}
