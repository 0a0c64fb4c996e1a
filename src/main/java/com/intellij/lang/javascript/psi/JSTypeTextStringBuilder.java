/*
 * Gathers type text in one StringBuilder; startProcessType accepts every nested type and
 * endProcessType does nothing, so nothing is skipped unless a subclass overrides them.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the text of a type into a string.
 */
public class JSTypeTextStringBuilder implements JSTypeTextBuilder {
  private final StringBuilder myBuilder = new StringBuilder();

  @Override
  public @NotNull JSTypeTextBuilder append(@NotNull String text) {
    myBuilder.append(text);
    return this;
  }

  @Override
  public boolean startProcessType(@NotNull JSType type) {
    return true;
  }

  @Override
  public void endProcessType(@NotNull JSType type) {
  }

  /**
   * Count of characters appended so far; open to subclasses only.
   */
  protected final int length() {
    return myBuilder.length();
  }

  public @NotNull String getResult() {
    return myBuilder.toString();
  }
}
