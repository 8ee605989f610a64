/*
 * Thin static wrapper that sends debug lines straight to Android's Log.d under the caller's tag;
 * it holds no state.
 */
package com.garvetor.android.utils;

import android.util.Log;

/**
 * Debug logging for the library, written through {@link Log}.
 */
public final class MLog {

    private MLog() {
        // Not needed
    }

    /**
     * Writes a debug line
     *
     * @param tag the tag of the caller
     * @param msg the message to log
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
