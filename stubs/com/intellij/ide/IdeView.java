// Stand-in for the host platform's IdeView: the folders selected in a project view and a way to select an element there.
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IdeView {
  default void selectElement(@NotNull PsiElement element) {
  }

  PsiDirectory @NotNull [] getDirectories();

  @Nullable PsiDirectory getOrChooseDirectory();
}
