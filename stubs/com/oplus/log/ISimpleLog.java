package com.oplus.log;

/**
 * Stand-in for the log SDK's plain logger interface (com.oplus.log.ISimpleLog): one method per level, with or
 * without the time prefix.
 */
public interface ISimpleLog {
    void v(String tag, String msg);

    void v(String tag, String msg, boolean showTime);

    void d(String tag, String msg);

    void d(String tag, String msg, boolean showTime);

    void i(String tag, String msg);

    void i(String tag, String msg, boolean showTime);

    void w(String tag, String msg);

    void w(String tag, String msg, boolean showTime);

    void e(String tag, String msg);

    void e(String tag, String msg, boolean showTime);
}
