package com.intellij.lang.javascript.psi.resolve.processors;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A processor of the members of a qualifier by name: it takes the declarations found, the types the qualifier evaluates to,
 * and the declarations that match but may not be used from the place.
 */
public abstract class JSQualifiedItemProcessorBase implements JSResolveProcessor {
  public abstract void process(@NotNull JSType content, @NotNull JSEvaluateContext evaluateContext);

  public abstract void executeCandidateResult(PsiElement result, JSResolveResult.ProblemKind problemKind);
}
