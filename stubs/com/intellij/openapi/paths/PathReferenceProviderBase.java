// Stand-in for the host platform's PathReferenceProviderBase: a provider of references for a path written in an element's text.
package com.intellij.openapi.paths;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class PathReferenceProviderBase {
  /** Adds the references of the path [text] written at [offset] in the element; true where the path is fully taken care of. */
  public abstract boolean createReferences(@NotNull PsiElement psiElement, int offset, @Nullable String text,
                                           @NotNull List<? super PsiReference> references, boolean soft);

  public abstract @Nullable PathReference getPathReference(@NotNull String path, @NotNull PsiElement element);
}
