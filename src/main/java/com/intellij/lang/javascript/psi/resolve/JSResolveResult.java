package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Helpers over the results of resolving JavaScript references.
 */
public final class JSResolveResult {
  private JSResolveResult() {
  }

  /**
   * The elements the reference resolves to: every valid result of a poly-variant reference, or the single target of a
   * plain one; empty where it resolves to nothing.
   */
  public static @NotNull Collection<PsiElement> resolveReference(@NotNull PsiReference reference) {
    if (reference instanceof PsiPolyVariantReference) {
      return JSResolveUtil.getValidResults(((PsiPolyVariantReference)reference).multiResolve(false));
    }
    PsiElement element = reference.resolve();
    return element != null ? Collections.singletonList(element) : Collections.emptyList();
  }

  /** The elements the reference expression resolves to through its reference; empty where it has none. */
  public static @NotNull Collection<PsiElement> resolveReference(@NotNull JSReferenceExpression expression) {
    PsiReference reference = expression.getReference();
    return reference != null ? resolveReference(reference) : Collections.emptyList();
  }

  /** What the references of the element's children resolve to, in order; empty where no child has a reference. */
  public static @NotNull Collection<PsiElement> resolveChildReferences(@NotNull PsiElement element) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      for (PsiReference reference : child.getReferences()) {
        result.addAll(resolveReference(reference));
      }
    }
    return result;
  }
}
