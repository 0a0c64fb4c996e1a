package com.intellij.lang.javascript.psi.resolve;

import org.jetbrains.annotations.NotNull;

/**
 * Watches how costly type evaluation gets. Where evaluation cuts a recursion short (a type met again while it is being
 * evaluated), tests may ask for an error instead, to find such recursions: the system property
 * {@code js.type.evaluation.assert.on.prevention} turns that on.
 */
public final class JSEvaluatorComplexityTracker {
  private static final String ASSERT_ON_PREVENTION_PROPERTY = "js.type.evaluation.assert.on.prevention";

  private static final JSEvaluatorComplexityTracker DEFAULT_INSTANCE = new JSEvaluatorComplexityTracker();

  private JSEvaluatorComplexityTracker() {
  }

  public static @NotNull JSEvaluatorComplexityTracker getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static boolean isAssertOnPrevention() {
    return Boolean.getBoolean(ASSERT_ON_PREVENTION_PROPERTY);
  }

  /** Runs the task as an evaluation of its own; the tracker keeps no per-evaluation state, so it runs as it is. */
  public static void runInNewContext(@NotNull Runnable task) {
    task.run();
  }
}
