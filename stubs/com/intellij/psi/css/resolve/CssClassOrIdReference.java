// Stand-in for the CSS plug-in's CssClassOrIdReference: a reference from a class or id name to the selectors that declare it.
package com.intellij.psi.css.resolve;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;

public abstract class CssClassOrIdReference extends PsiReferenceBase<PsiElement> implements PsiPolyVariantReference {
  protected CssClassOrIdReference(@NotNull PsiElement element, @NotNull TextRange rangeInElement) {
    super(element, rangeInElement, true);
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    PsiElement target = resolve();
    return target == null ? ResolveResult.EMPTY_ARRAY : new ResolveResult[]{new PsiElementResolveResult(target)};
  }
}
