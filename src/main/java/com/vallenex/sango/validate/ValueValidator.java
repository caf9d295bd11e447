/*
 * Contract for checking a string input and supplying a hint message.
 */
package com.vallenex.sango.validate;

public interface ValueValidator {
    boolean isValid(String change);

    String getHint();
}
