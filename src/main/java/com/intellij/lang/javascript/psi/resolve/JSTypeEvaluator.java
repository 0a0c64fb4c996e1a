package com.intellij.lang.javascript.psi.resolve;

import org.jetbrains.annotations.NotNull;

/**
 * Evaluates the types of JavaScript elements in one evaluate context; each dialect's handlers factory gives its own evaluator
 * (JSDialectSpecificHandlersFactory.newTypeEvaluator).
 */
public class JSTypeEvaluator {
  protected final @NotNull JSEvaluateContext myContext;

  public JSTypeEvaluator(@NotNull JSEvaluateContext context) {
    myContext = context;
  }
}
