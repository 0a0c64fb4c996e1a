package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * Applies the generic arguments bound at one call to a type (JSGenericTypesEvaluator.getEvaluationFunction); SELF leaves
 * every type as it is.
 */
@FunctionalInterface
public interface JSGenericTypeEvaluationFunction {
  JSGenericTypeEvaluationFunction SELF = type -> type;

  @NotNull JSType apply(@NotNull JSType type);
}
