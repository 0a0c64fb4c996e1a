package com.intellij.httpClient.http.request.run.console;

import org.jetbrains.annotations.NotNull;

/**
 * Where handler scripts and their tests write: output is grouped by the script (or test) that wrote
 * it, between {@link #printStart} and {@link #printEnd}.
 */
public interface HttpClientOutputPrinter {
  enum TextType { NORMAL_OUTPUT, ERROR_OUTPUT, JSON_OUTPUT, LOG_INFO_OUTPUT }

  void printStart(@NotNull String name);

  void print(@NotNull String text, @NotNull TextType type);

  /**
   * @param duration milliseconds the script ran
   */
  void printEnd(@NotNull String name, long duration);
}
