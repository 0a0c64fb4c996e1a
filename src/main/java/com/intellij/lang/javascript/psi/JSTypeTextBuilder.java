package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the text of a type; startProcessType/endProcessType bracket each nested type so a builder can track depth or length;
 * a builder that returns false from startProcessType skips that type.
 */
public interface JSTypeTextBuilder {
  @NotNull JSTypeTextBuilder append(@NotNull String text);

  boolean startProcessType(@NotNull JSType type);

  void endProcessType(@NotNull JSType type);
}
