package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.JSElementType;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Token type of white space that a dialect lexes as its own token.
 */
public class JSWhiteSpaceTokenType extends JSElementType {
  public JSWhiteSpaceTokenType(@NonNls @NotNull String debugName) {
    super(debugName);
  }
}
