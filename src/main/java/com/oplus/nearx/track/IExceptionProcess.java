/*
 * Each module supplies one: filter accepts or rejects a crash, and the version and extra
 * information go with every accepted one.
 */
package com.oplus.nearx.track;

import com.oplus.nearx.visulization_assist.TrackSerializable;

/**
 * Decides which uncaught exceptions are recorded for a module, and with which version and extra
 * information.
 */
public interface IExceptionProcess {

    String getVersion();

    TrackSerializable getExtraInfo();

    boolean filter(Thread thread, Throwable throwable);
}
