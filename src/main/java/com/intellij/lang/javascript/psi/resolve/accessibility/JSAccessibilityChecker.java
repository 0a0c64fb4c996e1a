package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One rule of whether a declaration found for a name may be used at the place of the reference.
 */
public interface JSAccessibilityChecker {
  /** Whether the rule applies to the resolve the processor does. */
  boolean isAvailable(@NotNull AccessibilityProcessingHandler handler, @NotNull SinkResolveProcessor<?> processor);

  /** Why the element may not be used at the place; null where it may. */
  @Nullable JSResolveResult.ProblemKind check(@Nullable PsiElement place, @NotNull PsiElement element);
}
