package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the evaluation's log messages.
 */
public final class JSEvaluationLogger {
  private JSEvaluationLogger() {
  }

  /** The type's class and its text, as a log message shows a type. */
  public static @NotNull String toPresentable(@NotNull JSType type) {
    return type.getClass().getSimpleName() + "(" + type.getTypeText(JSType.TypeTextFormat.CODE) + ")";
  }
}
