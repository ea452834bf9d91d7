/*
 * Supplies one shared PackageLogging instance for the package, created lazily on the first
 * getInstance call, and gives it a fixed logger name and a default log file name derived from that
 * name.
 */
package com.microchip.packslib.packutilities;

import com.microchip.crownking.PackageLogging;

/** Logger for this package */
public class PackslibLogger extends PackageLogging {
    private static final String LOGGER_NAME = "com.microchip.packslib";
    /**
     * Derived by appending ".log" to the logger name, giving "com.microchip.packslib.log".
     */
    private static final String DEFAULT_LOG_FILE_NAME = LOGGER_NAME + ".log";

    @Override
    public String getLoggerName() {
        return LOGGER_NAME;
    }

    @Override
    public String getDefaultLogFileName() {
        return DEFAULT_LOG_FILE_NAME;
    }

    private PackslibLogger() { }

    /**
     * The JVM initialises this holder only when getInstance first reads INSTANCE, so exactly one
     * logger is built, without explicit locking.
     */
    private static class LazyLoggerHolder {
        static final PackageLogging INSTANCE = new PackslibLogger();
    }

    public static PackageLogging getInstance() {
        return LazyLoggerHolder.INSTANCE;
    }
}
