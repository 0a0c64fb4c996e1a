/*
 * Adapts a plain PsiScopeProcessor to the module-elements processor interface: element visits go
 * straight to the wrapped processor, and the name is taken from it when it is a
 * JSResolveProcessor.
 */
package com.intellij.lang.javascript.psi.resolve.processors;

import com.intellij.lang.ecmascript6.resolve.JSModuleElementsProcessor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSModuleElementsResolveProcessor extends JSQualifiedItemProcessorBase implements JSModuleElementsProcessor {
  /**
   * Receives every element passed to execute, and its boolean result decides whether the scope
   * walk goes on.
   */
  private final PsiScopeProcessor myDelegate;

  public JSModuleElementsResolveProcessor(PsiScopeProcessor processor) {
    myDelegate = processor;
  }

  @Override
  public @Nullable String getName() {
    // Any delegate that is not a JSResolveProcessor yields null, so only that type can supply a
    // name.
    return myDelegate instanceof JSResolveProcessor rp ? rp.getName() : null;
  }

  @Override
  public void process(@NotNull JSType content, @NotNull JSEvaluateContext evaluateContext) {

  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    return myDelegate.execute(element, state);
  }

  @Override
  public void executeCandidateResult(PsiElement result, final JSResolveResult.ProblemKind problemKind) {

  }
}
