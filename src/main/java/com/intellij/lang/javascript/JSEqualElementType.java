package com.intellij.lang.javascript;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Token type of a plain "=" sign, which counts as an assignment operation in every dialect.
 */
public class JSEqualElementType extends JSElementType {
  public JSEqualElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }
}
