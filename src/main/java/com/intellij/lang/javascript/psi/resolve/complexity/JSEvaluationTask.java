package com.intellij.lang.javascript.psi.resolve.complexity;

/**
 * The evaluation work an evaluable type leaves to be done in an evaluate context (JSEvaluableType.evaluate): run once, it
 * hands the types it finds to the context's processor.
 */
@FunctionalInterface
public interface JSEvaluationTask {
  void run();
}
