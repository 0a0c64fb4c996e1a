package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * A type wrapped with JSDoc decorations such as nullable (`?T`) or not-null (`!T`).
 */
public interface JSDecoratedType extends JSDistributedType {
  enum TypeDecoration {
    JSDOC_NULLABLE, JSDOC_NOTNULL, NOT_NULL, NOT_UNDEFINED
  }

  @NotNull Set<TypeDecoration> getDecorations();

  @NotNull JSType getOriginalType();

  boolean hasDecorator(@NotNull TypeDecoration decoration);
}
