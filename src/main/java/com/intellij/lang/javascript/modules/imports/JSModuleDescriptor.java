package com.intellij.lang.javascript.modules.imports;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A module as an import names it: the unquoted module name written in the import, and the module's
 * element where it is known.
 */
public interface JSModuleDescriptor {
  @NotNull
  String getModuleName();

  @Nullable
  PsiElement getModule();

  final class SimpleModuleDescriptor implements JSModuleDescriptor {
    @Nullable private final PsiElement myModule;
    @NotNull private final String myModuleName;

    public SimpleModuleDescriptor(@Nullable PsiElement module, @NotNull String moduleName) {
      myModule = module;
      myModuleName = moduleName;
    }

    @Override
    public @NotNull String getModuleName() {
      return myModuleName;
    }

    @Override
    public @Nullable PsiElement getModule() {
      return myModule;
    }
  }
}
