package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The types an evaluation of an element found, in the order found; kept in the evaluation cache.
 */
public final class JSTypeEvaluationResult {
  private final @NotNull List<JSEvaluationResultElement> myResults;

  public JSTypeEvaluationResult(@NotNull List<JSEvaluationResultElement> results) {
    myResults = List.copyOf(results);
  }

  public @NotNull List<JSEvaluationResultElement> getResults() {
    return myResults;
  }

  /** Hands each type to the processor again, each as the kind of type it was found as, with its own context. */
  public void applyToProcessor(@NotNull JSTypeProcessor processor) {
    for (JSEvaluationResultElement result : myResults) {
      if (result.isAdditionalType()) {
        processor.processAdditionalType(result.getTypeOrAdditionalType(), result.getEvaluateContext());
      }
      else {
        processor.process(result.getTypeOrAdditionalType(), result.getEvaluateContext());
      }
    }
  }
}
