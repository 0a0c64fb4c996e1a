// Stand-in for the host platform's FileReferenceSetParameters: the element and path text of a file reference set, as the reference helpers see them.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class FileReferenceSetParameters {
  private final PsiElement myElement;
  private final String myPathString;

  public FileReferenceSetParameters(@NotNull PsiElement element, @NotNull String pathString) {
    myElement = element;
    myPathString = pathString;
  }

  public @NotNull PsiElement getElement() {
    return myElement;
  }

  public @NotNull String getPathString() {
    return myPathString;
  }
}
