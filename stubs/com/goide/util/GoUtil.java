// Stand-in for the Go plug-in's GoUtil: the module an element belongs to.
package com.goide.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoUtil {
  private GoUtil() {
  }

  public static @Nullable Module module(@NotNull PsiElement element) {
    return ModuleUtilCore.findModuleForPsiElement(element);
  }
}
