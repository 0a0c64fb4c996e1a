// Stand-in for the host platform's FileReferenceUtil: the file an element's file references point to.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileReferenceUtil {
  private FileReferenceUtil() {
  }

  /** The file that the last resolving reference of the element names, or null. */
  public static @Nullable PsiFile findFile(@NotNull PsiElement element) {
    PsiReference[] references = element.getReferences();
    for (int i = references.length - 1; i >= 0; i--) {
      PsiElement target = references[i].resolve();
      if (target instanceof PsiFile) return (PsiFile)target;
    }
    return null;
  }
}
