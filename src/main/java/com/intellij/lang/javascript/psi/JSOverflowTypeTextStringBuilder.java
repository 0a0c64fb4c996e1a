package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * Builds type text, but does not descend deeper than a fixed nesting depth, so a type that contains itself still gives a finite
 * text: the cut type is written as `any` in code and as `...` elsewhere.
 */
public class JSOverflowTypeTextStringBuilder extends JSTypeTextStringBuilder {
  private static final int MAX_DEPTH = 30;

  private final @NotNull JSType.TypeTextFormat myFormat;
  private int myDepth;

  public JSOverflowTypeTextStringBuilder(@NotNull JSType.TypeTextFormat format) {
    myFormat = format;
  }

  @Override
  public boolean startProcessType(@NotNull JSType type) {
    if (myDepth >= MAX_DEPTH) {
      append(myFormat == JSType.TypeTextFormat.CODE ? "any" : "...");
      return false;
    }
    myDepth++;
    return true;
  }

  @Override
  public void endProcessType(@NotNull JSType type) {
    myDepth--;
  }
}
