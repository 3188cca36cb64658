/*
 * Stand-in for the maker's ROM logging helper com.oplus.utils.Logger (not on any registry):
 * formats the message and writes it to android.util.Log.
 */
package com.oplus.utils;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
