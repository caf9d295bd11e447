/*
 * Stand-in for an obfuscated outside helper (a desugared throwable printer) that no served
 * package holds. Called with an exception; prints its stack trace.
 */
package com.google.a.a.a.a.a;

public final class a_2 {
    private a_2() {
    }

    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
