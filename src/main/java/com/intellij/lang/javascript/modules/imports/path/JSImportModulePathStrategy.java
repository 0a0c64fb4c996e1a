package com.intellij.lang.javascript.modules.imports.path;

import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides the extension an import path gets, and whether a directory may be imported through its index file, for the
 * places it is available at.
 */
public interface JSImportModulePathStrategy {
  ExtensionPointName<JSImportModulePathStrategy> EP_NAME = ExtensionPointName.create("JavaScript.importModulePathStrategy");

  default boolean isAvailable(@NotNull PsiElement place) {
    return true;
  }

  /**
   * The extension setting for a module file of the extension imported at the place; null or DEFAULT where the strategy
   * has no opinion. {@code auto}: the code style leaves the choice to the strategies.
   */
  JSModuleNameInfo.@Nullable ExtensionSettings getPathSettings(@NotNull PsiElement place, @NotNull String extensionWithDot, boolean auto);

  /**
   * False where a directory must not be imported by its name alone at the place.
   */
  default boolean isDirectoryImportAvailable(@NotNull PsiElement place, @NotNull String extensionWithDot, boolean auto) {
    return true;
  }
}
