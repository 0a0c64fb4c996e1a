package com.intellij.lang.javascript.psi.resolve.complexity;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One type an evaluation found, with the context it was found in and whether it is an additional type (added to the
 * element's own types, as the types inferred from calls are) or one of the element's own types.
 */
public final class JSEvaluationResultElement {
  private final @NotNull JSType myType;
  private final boolean myIsAdditionalType;
  private final @NotNull JSEvaluateContext myEvaluateContext;

  public JSEvaluationResultElement(@NotNull JSType type, boolean isAdditionalType, @NotNull JSEvaluateContext evaluateContext) {
    myType = type;
    myIsAdditionalType = isAdditionalType;
    myEvaluateContext = evaluateContext;
  }

  public @NotNull JSType getTypeOrAdditionalType() {
    return myType;
  }

  /** The type where it is an additional one; null for the element's own types. */
  public @Nullable JSType getAdditionalType() {
    return myIsAdditionalType ? myType : null;
  }

  public boolean isAdditionalType() {
    return myIsAdditionalType;
  }

  public @NotNull JSEvaluateContext getEvaluateContext() {
    return myEvaluateContext;
  }
}
