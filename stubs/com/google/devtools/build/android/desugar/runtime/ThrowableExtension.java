/*
 * Stand-in (not the real library): the desugar runtime's ThrowableExtension, which the compiled
 * code calls in place of Throwable.printStackTrace.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
