package com.oplus.log;

/**
 * Stand-in for the log SDK's settings holder (com.oplus.log.Settings): the id providers the app hands to the
 * logger.
 */
public class Settings {
    public interface IImeiProvider {
        String getImei();
    }

    public interface IOpenIdProvider {
        String getDuid();

        String getGuid();

        String getOuid();
    }
}
