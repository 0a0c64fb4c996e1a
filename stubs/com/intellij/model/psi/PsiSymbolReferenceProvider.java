// Stand-in for the host platform's PsiSymbolReferenceProvider: an extension (psi.symbolReferenceProvider) giving the symbol references of an element.
package com.intellij.model.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface PsiSymbolReferenceProvider {
  @NotNull Collection<? extends PsiSymbolReference> getReferences(@NotNull PsiElement element, @NotNull PsiSymbolReferenceHints hints);
}
