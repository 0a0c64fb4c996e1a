package com.intellij.lang.javascript.service;

import com.intellij.openapi.Disposable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A running language service process: its start state and the error it failed to start with.
 */
public interface JSLanguageServiceExecutor extends Disposable {
  enum State {
    STARTING, STARTED, ERROR_OR_TIMEOUT, DISPOSED
  }

  @NotNull State getState();

  /**
   * False once the service has failed to start, timed out or been disposed.
   */
  boolean isValid();

  @Nullable String getStartErrorMessage();
}
