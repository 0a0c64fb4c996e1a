package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the types an evaluation finds, each with the context it was found in: the element's own types (process), and types
 * added to them from elsewhere, such as the types of a parameter inferred from its calls (processAdditionalType).
 */
public interface JSTypeProcessor {
  void process(@NotNull JSType type, @NotNull JSEvaluateContext context);

  void processAdditionalType(@NotNull JSType type, @NotNull JSEvaluateContext context);
}
