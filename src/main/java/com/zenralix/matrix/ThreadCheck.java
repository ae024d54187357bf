/*
 * Throws IllegalStateException when the current thread's Looper is the main one; a thread without
 * a Looper passes.
 */
package com.zenralix.matrix;

import android.os.Looper;

public final class ThreadCheck {
    /**
     * For calls that block, such as network and id-service lookups.
     */
    public static void assertNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("must not be called on the main thread");
        }
    }
}
