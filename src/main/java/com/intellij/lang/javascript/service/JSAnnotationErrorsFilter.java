package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.integration.JSAnnotationError;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Adjusts the errors a language service reported for one file (the file's path) before they are
 * shown, e.g. drops the ones the IDE reports itself.
 */
@FunctionalInterface
public interface JSAnnotationErrorsFilter {
  /**
   * Shows every error as reported.
   */
  JSAnnotationErrorsFilter KEEP_ALL = (path, errors) -> errors;

  @NotNull List<JSAnnotationError> process(@NotNull String path, @NotNull List<JSAnnotationError> errors);
}
