/*
 * Turns a whole module name into a single reference whose resolution the subclass supplies through
 * resolveElement. A subclass can refuse a name by overriding isAcceptableText, which then yields
 * no references. The reference weight comes from getDefaultWeight, and the contributor applies to
 * every host.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for contributors that make one reference of the whole module name, resolved by the subclass and weighted with its
 * default weight.
 */
public abstract class JSResolvableModuleReferenceContributor implements JSModuleReferenceContributor {
  @Override
  public PsiReference @NotNull [] getAllReferences(@NotNull String unquotedEscapedText,
                                                   @NotNull PsiElement host,
                                                   int offset,
                                                   @Nullable PsiReferenceProvider provider) {
    // The default accepts every text; an override returning false gives an empty array.
    if (!isAcceptableText(unquotedEscapedText)) return PsiReference.EMPTY_ARRAY;
    // The anonymous reference captures the unquoted text, so each resolve hands the subclass the
    // same name together with the element being resolved.
    return new PsiReference[]{new JSResolvableModuleReference(host, unquotedEscapedText, offset) {
      @Override
      protected ResolveResult @NotNull [] doResolve(@NotNull PsiElement element) {
        return resolveElement(element, unquotedEscapedText);
      }

      @Override
      public int getWeight() {
        return getDefaultWeight();
      }
    }};
  }

  @Override
  public boolean isApplicable(@NotNull PsiElement host) {
    return true;
  }

  protected boolean isAcceptableText(@NotNull String unquotedRefText) {
    return true;
  }

  protected abstract ResolveResult @NotNull [] resolveElement(@NotNull PsiElement element, @NotNull String text);
}
