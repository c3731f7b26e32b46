/*
 * Sends library messages to java.util.logging, using each tag both as the logger name and as the
 * source class passed to logp, with no source method.
 */
package com.ti.et.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging front end of the library: each tag is the name of a java.util.logging logger.
 */
public final class TILogger {

  private TILogger() {
  }

  public static void logInfo(final String tag, final String msg) {
    Logger.getLogger(tag).logp(Level.INFO, tag, null, msg);
  }

  public static void logWarning(final String tag, final String msg) {
    Logger.getLogger(tag).logp(Level.WARNING, tag, null, msg);
  }

  /**
   * FINE is below the INFO threshold of the default logging configuration, so these messages are
   * dropped unless the level is lowered.
   */
  public static void logDetail(final String tag, final String msg) {
    Logger.getLogger(tag).logp(Level.FINE, tag, null, msg);
  }

  public static void logError(final String tag, final String msg) {
    Logger.getLogger(tag).logp(Level.SEVERE, tag, null, msg);
  }

  /**
   * The throwable is attached to the record, so handlers can print its stack trace.
   */
  public static void logError(final String tag, final String msg, final Throwable thrown) {
    Logger.getLogger(tag).logp(Level.SEVERE, tag, null, msg, thrown);
  }
}
