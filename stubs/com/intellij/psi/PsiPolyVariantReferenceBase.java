// Stand-in for the host platform's PsiPolyVariantReferenceBase: a range reference whose single target is the one result of multiResolve.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiPolyVariantReferenceBase<T extends PsiElement> extends PsiReferenceBase<T> implements PsiPolyVariantReference {
  public PsiPolyVariantReferenceBase(@NotNull T element, @Nullable TextRange rangeInElement) {
    super(element, rangeInElement);
  }

  public PsiPolyVariantReferenceBase(@NotNull T element, @Nullable TextRange rangeInElement, boolean soft) {
    super(element, rangeInElement, soft);
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }
}
