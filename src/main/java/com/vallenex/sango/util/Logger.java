/*
 * Sends messages to the libGDX application log while Gdx.app exists, otherwise to standard output
 * or error. Tag and message are turned into text with String.valueOf, so null prints as "null".
 * warn and both log(message) forms write at info level. Only error and log(message, throwable) use
 * the error channel.
 */
package com.vallenex.sango.util;

import com.badlogic.gdx.Gdx;

/**
 * 日志工具，写到libGDX的应用日志，应用未启动时写到标准输出
 */
public final class Logger {
    private static final String TAG = "sango";

    private Logger() {
    }

    public static void debug(Object message) {
        // Goes through Gdx.app.debug, which libGDX prints only when the application log level
        // allows debug.
        debug(TAG, message);
    }

    public static void debug(Object tag, Object message) {
        if (Gdx.app != null) {
            Gdx.app.debug(String.valueOf(tag), String.valueOf(message));
        } else {
            // Without an application, debug and info print the same way, so the level is lost.
            System.out.println(tag + ": " + message);
        }
    }

    public static void info(Object message) {
        info(TAG, message);
    }

    public static void info(Object tag, Object message) {
        if (Gdx.app != null) {
            Gdx.app.log(String.valueOf(tag), String.valueOf(message));
        } else {
            System.out.println(tag + ": " + message);
        }
    }

    public static void log(Object message) {
        info(TAG, message);
    }

    public static void log(Object tag, Object message) {
        info(tag, message);
    }

    public static void warn(Object message) {
        info(TAG, message);
    }

    public static void error(Object message) {
        if (Gdx.app != null) {
            Gdx.app.error(TAG, String.valueOf(message));
        } else {
            System.err.println(TAG + ": " + message);
        }
    }

    public static void error(Throwable throwable) {
        if (Gdx.app != null) {
            Gdx.app.error(TAG, String.valueOf(throwable), throwable);
        } else {
            // Outside libGDX the stack trace goes to standard error with no tag.
            throwable.printStackTrace();
        }
    }

    public static void log(Object message, Throwable throwable) {
        if (Gdx.app != null) {
            Gdx.app.error(TAG, String.valueOf(message), throwable);
        } else {
            System.err.println(TAG + ": " + message);
            throwable.printStackTrace();
        }
    }
}
