package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * A type wrapped with JSDoc decorations such as nullable (`?T`) or not-null (`!T`).
 */
public interface JSDecoratedType extends JSDistributedType {
  enum TypeDecoration {
    JSDOC_NULLABLE, JSDOC_NOTNULL, NOT_NULL, NOT_UNDEFINED,
    // what the flow tells of a reference's value (JSTypeGuardChecker.getDecoratorsForExpression)
    INFERRED_NULL_OR_UNDEFINED, INFERRED_NULL, INFERRED_UNDEFINED,
    INFERRED_POSSIBLY_NULL, INFERRED_POSSIBLY_UNDEFINED, INFERRED_POSSIBLY_NULL_OR_UNDEFINED
  }

  @NotNull Set<TypeDecoration> getDecorations();

  @NotNull JSType getOriginalType();

  boolean hasDecorator(@NotNull TypeDecoration decoration);
}
