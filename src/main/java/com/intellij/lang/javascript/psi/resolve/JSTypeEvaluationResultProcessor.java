/*
 * Collects the types handed to it as a JSTypeProcessor into one list of JSEvaluationResultElement
 * entries, with each entry flagged as an own or an additional type. getResult builds a
 * JSTypeEvaluationResult from that list.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the types it is given, in order, into an evaluation result.
 */
public final class JSTypeEvaluationResultProcessor implements JSTypeProcessor {
  /**
   * Own and additional types share this one list in call order. Nothing is removed or
   * deduplicated, and getResult does not clear it, so later calls keep adding to the same list.
   */
  private final @NotNull List<JSEvaluationResultElement> myResults = new ArrayList<>();

  @Override
  public void process(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    myResults.add(new JSEvaluationResultElement(type, false, context));
  }

  @Override
  public void processAdditionalType(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    // The true flag marks the entry as additional, which JSTypeEvaluator.addNarrowedTypes passes
    // on without narrowing.
    myResults.add(new JSEvaluationResultElement(type, true, context));
  }

  public @NotNull JSTypeEvaluationResult getResult() {
    return new JSTypeEvaluationResult(myResults);
  }
}
