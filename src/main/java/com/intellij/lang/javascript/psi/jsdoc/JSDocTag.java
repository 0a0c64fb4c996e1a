package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.psi.JSElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A block tag (@name ...) inside a JSDoc comment.
 */
public interface JSDocTag extends JSElement {
  @Nullable
  String getName();

  @NotNull
  JSDocTagDefinition getTagDefinition();
}
