// Stand-in for the Go plug-in's GoUtil: the module an element belongs to.
package com.goide.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoUtil {
  private GoUtil() {
  }

  public static @Nullable Module module(@NotNull PsiElement element) {
    return ModuleUtilCore.findModuleForPsiElement(element);
  }

  /** Whether declarations of the file are visible from the other file without an import: both lie in one package folder. */
  public static boolean isDirectlyAccessible(@Nullable PsiFile file, @Nullable PsiFile fromFile) {
    if (file == null || fromFile == null) return false;
    return java.util.Objects.equals(file.getContainingDirectory(), fromFile.getContainingDirectory());
  }
}
