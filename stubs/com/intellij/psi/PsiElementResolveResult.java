// Stand-in for the host platform's PsiElementResolveResult: a ResolveResult holding one element.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

/**
 * Unlike the platform class, this stub defines no equals or hashCode, so two results for the same
 * element compare unequal.
 */
public class PsiElementResolveResult implements ResolveResult {
  private final @NotNull PsiElement myElement;
  private final boolean myValidResult;

  public PsiElementResolveResult(@NotNull PsiElement element) {
    this(element, true);
  }

  public PsiElementResolveResult(@NotNull PsiElement element, boolean validResult) {
    myElement = element;
    myValidResult = validResult;
  }

  @Override
  public @NotNull PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValidResult() {
    return myValidResult;
  }

  public static ResolveResult @NotNull [] createResults(@NotNull Collection<? extends PsiElement> elements) {
    ResolveResult[] results = new ResolveResult[elements.size()];
    int i = 0;
    for (PsiElement element : elements) results[i++] = new PsiElementResolveResult(element);
    return results;
  }

  public static ResolveResult @NotNull [] createResults(PsiElement @NotNull ... elements) {
    return createResults(java.util.Arrays.asList(elements));
  }
}
