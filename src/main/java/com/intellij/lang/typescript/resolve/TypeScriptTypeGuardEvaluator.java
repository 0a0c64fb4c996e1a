/*
 * Gives TypeScript a type guard evaluator that keeps the JavaScript evaluator's behaviour and adds
 * nothing of its own.
 */
package com.intellij.lang.typescript.resolve;

import com.intellij.lang.javascript.psi.resolve.JSTypeGuardEvaluator;

/**
 * The type guard evaluator of TypeScript code (TypeScriptSpecificHandlersFactory.getTypeGuardEvaluator).
 */
public class TypeScriptTypeGuardEvaluator extends JSTypeGuardEvaluator {
  public static final TypeScriptTypeGuardEvaluator INSTANCE = new TypeScriptTypeGuardEvaluator();

  protected TypeScriptTypeGuardEvaluator() {
  }
}
