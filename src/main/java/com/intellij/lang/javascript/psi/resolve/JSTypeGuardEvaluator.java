package com.intellij.lang.javascript.psi.resolve;

/**
 * Narrows the type of a reference by the type guards on the way to it (typeof checks, instanceof, user-defined guards); each
 * dialect's handlers factory gives its own evaluator (JSDialectSpecificHandlersFactory.getTypeGuardEvaluator).
 */
public class JSTypeGuardEvaluator {
  public static final JSTypeGuardEvaluator DEFAULT = new JSTypeGuardEvaluator();

  protected JSTypeGuardEvaluator() {
  }
}
