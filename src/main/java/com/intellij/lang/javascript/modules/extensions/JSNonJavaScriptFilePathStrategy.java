/*
 * Forces an explicit extension on import paths to JSON and style sheet files and turns off
 * directory-style imports for them, while giving no setting and allowing directory imports for any
 * other extension.
 */
package com.intellij.lang.javascript.modules.extensions;

import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.modules.imports.path.JSImportModulePathStrategy;
import com.intellij.psi.PsiElement;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSNonJavaScriptFilePathStrategy implements JSImportModulePathStrategy {
  /**
   * Matched as exact strings with the leading dot, so ".JSON" or "json" fall outside the set.
   */
  public static final Set<String> DEFAULT_EXTENSIONS = Set.of(".json", ".css", ".scss", ".sass");

  @Override
  public JSModuleNameInfo.@Nullable ExtensionSettings getPathSettings(@NotNull PsiElement place,
                                                                      @NotNull String extensionWithDot,
                                                                      boolean auto) {
    // Ignores the place and the auto flag; the answer depends only on the extension.
    return DEFAULT_EXTENSIONS.contains(extensionWithDot) ? JSModuleNameInfo.ExtensionSettings.FORCE_EXTENSION : null;
  }

  @Override
  public boolean isDirectoryImportAvailable(@NotNull PsiElement place,
                                            @NotNull String extensionWithDot,
                                            boolean auto) {
    return !DEFAULT_EXTENSIONS.contains(extensionWithDot);
  }
}
