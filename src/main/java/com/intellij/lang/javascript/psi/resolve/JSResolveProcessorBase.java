package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A resolve processor that stands before another one: it decides which elements reach the processor it was made with.
 */
public abstract class JSResolveProcessorBase implements JSResolveProcessor {
  protected final @NotNull PsiScopeProcessor myProcessor;

  protected JSResolveProcessorBase(@NotNull PsiScopeProcessor processor) {
    myProcessor = processor;
  }

  @Override
  public @Nullable String getName() {
    return myProcessor instanceof JSResolveProcessor ? ((JSResolveProcessor)myProcessor).getName() : null;
  }
}
