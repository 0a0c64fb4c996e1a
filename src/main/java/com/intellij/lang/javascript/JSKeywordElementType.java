package com.intellij.lang.javascript;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Token type of a keyword; its debug name is the keyword as written.
 */
public class JSKeywordElementType extends JSElementType {
  public JSKeywordElementType(@NonNls @NotNull String keyword) {
    super(keyword);
  }

  @NotNull
  public String getKeyword() {
    return getDebugName();
  }
}
