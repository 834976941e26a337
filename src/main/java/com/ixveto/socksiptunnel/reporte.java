/*
 * Serves as ACRA's logger, passing only some messages to Android's error log under one fixed tag
 * and dropping the rest. Every method returns 0 and no throwable is ever printed. The two-argument
 * verbose and both error variants log their message, and the debug variant with a throwable logs
 * its prefix; every other call is discarded.
 */
package com.ixveto.socksiptunnel;

import android.support.annotation.Nullable;
import android.util.Log;

import org.acra.log.ACRALog;

public class reporte implements ACRALog {
    @Override
    public int v(String tag, String msg) {
        Log.e("shit duke",msg);
        return 0;
    }

    @Override
    public int v(String tag, String msg, Throwable tr) {
        return 0;
    }

    /**
     * Logs only the prefix; the throwable is ignored.
     */
    @Override
    public int d(String tag, String prefix, Throwable tr) {
        Log.e("shit duke",prefix);
        return 0;
    }


    @Override
    public int d(String tag, String msg) {
        return 0;
    }

    @Override
    public int i(String tag, String msg) {
        return 0;
    }

    @Override
    public int i(String tag, String prefix, Throwable tr) {
        return 0;
    }

    @Override
    public int w(String tag, String msg) {
        return 0;
    }

    @Override
    public int w(String tag, String msg, Throwable tr) {
        return 0;
    }

    @Override
    public int w(String tag, Throwable tr) {
        return 0;
    }

    @Override
    public int e(String tag, String msg) {
        Log.e("shit duke",msg);
        return 0;
    }

    @Override
    public int e(String tag, String msg, Throwable tr) {
        Log.e("shit duke",msg);
        return 0;
    }

    /**
     * Returns null in place of a stack trace string.
     */
    @Nullable
    @Override
    public String getStackTraceString(Throwable tr) {
        return null;
    }
}
