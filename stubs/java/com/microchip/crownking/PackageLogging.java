/*
 * Stand-in for the outside library com.microchip.crownking, which no registry serves.
 * Written from its callers in this project: a package logger on the console.
 */
package com.microchip.crownking;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives a package its named logger. Only warnings and errors pass until a caller lowers the
 * level; the records go to the console through the root handler.
 */
public abstract class PackageLogging {

    private final Logger logger;

    protected PackageLogging() {
        logger = Logger.getLogger(getLoggerName());
        logger.setLevel(Level.WARNING);
    }

    public abstract String getLoggerName();

    public abstract String getDefaultLogFileName();

    public Logger getLogger() {
        return logger;
    }

    public static String getStackTraceAsString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
