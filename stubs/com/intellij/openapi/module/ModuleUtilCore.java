// Stand-in for the host platform's ModuleUtilCore: finds the module a file belongs to (here the project's first module).
package com.intellij.openapi.module;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ModuleUtilCore {
  private ModuleUtilCore() {
  }

  public static @Nullable Module findModuleForPsiElement(@NotNull PsiElement element) {
    Module[] modules = ModuleManager.getInstance(element.getProject()).getModules();
    return modules.length == 0 ? null : modules[0];
  }

  public static @Nullable Module findModuleForFile(@Nullable com.intellij.psi.PsiFile file) {
    return file == null ? null : findModuleForPsiElement(file);
  }
}
