package com.torsaria.pay.ui;

/**
 * The pay dialog's session for its register and login pages.
 */
public class RegisterPanel implements PaySession {
}
