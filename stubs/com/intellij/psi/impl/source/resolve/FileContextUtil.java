// Stand-in for the host platform's FileContextUtil (com.intellij.psi.impl.source.resolve): the element a file is injected into.
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileContextUtil {
  public static final Key<PsiElement> INJECTED_IN_ELEMENT = Key.create("injectedIn");

  public static @Nullable PsiElement getFileContext(@NotNull PsiFile file) {
    return file.getUserData(INJECTED_IN_ELEMENT);
  }
}
