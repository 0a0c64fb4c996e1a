/*
 * Resolves a module name that is a URL to the entry file of the matching remote module. The
 * project's `JSRemoteModulesLibraryManager` looks the module up by that text. The result is one
 * resolve result for the entry's PSI file, or an empty array if the module, its entry or the file
 * cannot be found.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.lang.javascript.modules.remote.JSRemoteModule;
import com.intellij.lang.javascript.modules.remote.JSRemoteModulesLibraryManager;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class JSRemoteModuleReference extends JSResolvableModuleReference {
  /**
   * Holds the same text as the canonical name the superclass stores, and is used as the lookup key
   * for the module.
   */
  @NotNull protected String myUrl;

  public JSRemoteModuleReference(@NotNull PsiElement element, @NotNull String unquotedEscapedModuleName, int offset) {
    super(element, unquotedEscapedModuleName, offset);
    myUrl = unquotedEscapedModuleName;
  }

  @Override
  protected ResolveResult @NotNull [] doResolve(@NotNull PsiElement element) {

    final JSRemoteModule module = JSRemoteModulesLibraryManager.getInstance(element.getProject()).getLibraryModule(myUrl);
    if (module == null) {
      return ResolveResult.EMPTY_ARRAY;
    }
    final VirtualFile entry = module.getEntry();
    // An entry file that was deleted or invalidated produces no result instead of a stale file.
    if (entry.isValid()) {
      final PsiFile file = element.getManager().findFile(entry);
      if (file != null && file.isValid()) {
        return JSResolveResult.toResolveResults(Collections.singletonList(file));
      }
    }
    return ResolveResult.EMPTY_ARRAY;
  }
}
