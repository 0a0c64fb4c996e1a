// Stand-in for the host platform's Logger: writes through java.util.logging (debug = FINE, trace = FINER).
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.logging.Level;

public class Logger {
  private final java.util.logging.Logger myLogger;

  protected Logger(@NotNull String category) {
    myLogger = java.util.logging.Logger.getLogger(category);
  }

  public static @NotNull Logger getInstance(@NotNull String category) {
    return new Logger(category);
  }

  public static @NotNull Logger getInstance(@NotNull Class<?> cl) {
    return new Logger("#" + cl.getName());
  }

  public boolean isDebugEnabled() {
    return myLogger.isLoggable(Level.FINE);
  }

  public boolean isTraceEnabled() {
    return myLogger.isLoggable(Level.FINER);
  }

  public void debug(String message) {
    myLogger.log(Level.FINE, message);
  }

  public void debug(@Nullable Throwable t) {
    myLogger.log(Level.FINE, "", t);
  }

  public void debug(String message, @Nullable Throwable t) {
    myLogger.log(Level.FINE, message, t);
  }

  public void debug(@NotNull String message, Object @NotNull ... details) {
    if (isDebugEnabled()) {
      StringBuilder sb = new StringBuilder(message);
      for (Object detail : details) sb.append(detail);
      debug(sb.toString());
    }
  }

  public void trace(String message) {
    myLogger.log(Level.FINER, message);
  }

  public void trace(@Nullable Throwable t) {
    myLogger.log(Level.FINER, "", t);
  }

  public void info(String message) {
    myLogger.log(Level.INFO, message);
  }

  public void info(String message, @Nullable Throwable t) {
    myLogger.log(Level.INFO, message, t);
  }

  public void info(@NotNull Throwable t) {
    myLogger.log(Level.INFO, t.getMessage(), t);
  }

  public void warn(String message) {
    myLogger.log(Level.WARNING, message);
  }

  public void warn(@NotNull Throwable t) {
    myLogger.log(Level.WARNING, t.getMessage(), t);
  }

  public void warn(String message, @Nullable Throwable t) {
    myLogger.log(Level.WARNING, message, t);
  }

  public void error(String message) {
    myLogger.log(Level.SEVERE, message);
  }

  public void error(Object message) {
    myLogger.log(Level.SEVERE, String.valueOf(message));
  }

  public void error(@NotNull Throwable t) {
    myLogger.log(Level.SEVERE, t.getMessage(), t);
  }

  public void error(String message, @Nullable Throwable t) {
    myLogger.log(Level.SEVERE, message, t);
  }

  public void error(String message, @Nullable Throwable t, String @NotNull ... details) {
    myLogger.log(Level.SEVERE, message + (details.length == 0 ? "" : " " + String.join("\n", details)), t);
  }

  public void error(String message, String @NotNull ... details) {
    error(message, null, details);
  }

  public void error(String message, Attachment @NotNull ... attachments) {
    StringBuilder text = new StringBuilder(message);
    for (Attachment attachment : attachments) text.append("\n").append(attachment.getPath()).append(": ").append(attachment.getDisplayText());
    myLogger.log(Level.SEVERE, text.toString());
  }

  /**
   * Logs without a Throwable, so no stack trace is kept, and adds ": " even for a null message;
   * the platform logs a Throwable and leaves out the colon when the message is null.
   */
  public boolean assertTrue(boolean value, @Nullable Object message) {
    if (!value) error("Assertion failed: " + (message == null ? "" : message));
    return value;
  }

  public boolean assertTrue(boolean value) {
    return assertTrue(value, null);
  }

  public void setLevel(@NotNull Level level) {
    myLogger.setLevel(level);
  }
}
