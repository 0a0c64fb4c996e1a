package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.JSCompositeElementType;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Element type of a block statement that is parsed with its file (not lazily) and builds its own node.
 */
public abstract class JSCompositeBlockStatementElementType extends JSCompositeElementType {
  public JSCompositeBlockStatementElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }
}
