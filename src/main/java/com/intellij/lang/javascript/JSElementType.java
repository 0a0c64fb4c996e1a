package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Element type of JavaScript tokens and plain tree nodes; it belongs to the JavaScript language.
 */
public class JSElementType extends IElementType {
  public JSElementType(@NonNls @NotNull String debugName) {
    super(debugName, JavascriptLanguage.INSTANCE);
  }

  @Override
  public String toString() {
    return "JS:" + super.toString();
  }
}
