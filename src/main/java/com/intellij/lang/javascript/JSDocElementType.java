package com.intellij.lang.javascript;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Element type of the tokens inside a JSDoc comment.
 */
public class JSDocElementType extends JSElementType {
  public JSDocElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }
}
