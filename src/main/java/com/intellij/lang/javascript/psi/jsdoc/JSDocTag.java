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

  /** Whether this tag is the given one, by its definition. */
  boolean is(@NotNull JSDocTagDefinition definition);

  /** The value part after the tag name and type; null where there is none. */
  @Nullable
  JSDocTagValue getValue();

  /** The type text between the braces, without them; null where the tag has no type. */
  @Nullable
  String getTypeText();

  /** The namepath text (a parameter name, a type name); null where the tag has none. */
  @Nullable
  String getNamepathText();
}
