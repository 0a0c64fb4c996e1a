package com.intellij.lang.javascript.service.protocol;

import com.intellij.execution.process.ProcessHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts a language service process and waits until it says it is ready.
 */
public interface JSLanguageServiceConnector {
  /**
   * Starts the process; null when it could not be started (see {@link #getInitializeError()}).
   */
  @Nullable ProcessHandler connect() throws Exception;

  /**
   * False when the process did not report ready in time.
   */
  boolean awaitReadyNotification(@NotNull ProcessHandler process) throws Exception;

  /**
   * What went wrong while starting, or null.
   */
  @Nullable String getInitializeError();
}
