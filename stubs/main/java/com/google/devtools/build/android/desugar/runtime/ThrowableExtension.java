/*
 * Stand-in for desugar's runtime helper, which the build tool adds to Android apps and no served
 * package holds. Only the member that the code calls.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
