package com.intellij.lang.javascript.psi.resolve.complexity;

/**
 * Ready-made evaluation tasks.
 */
public final class JSEvaluationTasks {
  /** The task of a type that has nothing to evaluate (its value comes from substitution). */
  public static final JSEvaluationTask EMPTY = () -> { };

  private JSEvaluationTasks() {
  }
}
