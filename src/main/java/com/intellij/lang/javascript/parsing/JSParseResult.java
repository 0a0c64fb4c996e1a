package com.intellij.lang.javascript.parsing;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a sub-parser parsed: whether the result is acceptable, and the element type to close its marker with.
 */
public final class JSParseResult {
  public final boolean isAcceptable;
  @Nullable public final IElementType elementType;

  private JSParseResult(boolean isAcceptable, @Nullable IElementType elementType) {
    this.isAcceptable = isAcceptable;
    this.elementType = elementType;
  }

  @NotNull
  public static JSParseResult acceptable(boolean isAcceptable, @Nullable IElementType elementType) {
    return new JSParseResult(isAcceptable, elementType);
  }
}
