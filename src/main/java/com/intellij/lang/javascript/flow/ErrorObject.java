package com.intellij.lang.javascript.flow;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One Flow error as read from the command-line JSON output or from a language-server diagnostic.
 */
public interface ErrorObject {
  /**
   * "error", "warning", "info" or "suggestion", as the annotation categories name them.
   */
  @NotNull String getErrorCategory();

  @NotNull List<MessageObject> getMessages();

  /**
   * Null when the error has no extra messages.
   */
  @Nullable List<ExtraMessageObject> getExtra();
}
