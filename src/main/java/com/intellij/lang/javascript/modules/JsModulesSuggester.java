package com.intellij.lang.javascript.modules;

import com.intellij.lang.javascript.library.JSPredefinedLibraryProvider;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Suggests the modules that a name can be imported from.
 */
public abstract class JsModulesSuggester {
  /**
   * The files of the predefined libraries the context's project sees (the bundled definitions): their declarations
   * are global and are never imported.
   */
  public static @NotNull Set<VirtualFile> getPredefinedLibraries(@NotNull PsiElement context) {
    Set<VirtualFile> result = new HashSet<>();
    for (JSPredefinedLibraryProvider provider : JSPredefinedLibraryProvider.EP_NAME.getExtensionList()) {
      for (ScriptingLibraryModel library : provider.getPredefinedLibraries(context.getProject())) {
        result.addAll(library.getSourceFiles());
      }
    }
    return result;
  }
}
