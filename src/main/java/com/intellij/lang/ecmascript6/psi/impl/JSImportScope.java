package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files a JavaScript file may import from: the base scope's project files and the node_modules packages the file's
 * package.json can reach, of the given module status; the JavaScript counterpart of {@link TypeScriptImportScope}.
 */
public final class JSImportScope extends JSNodeModulesHandlerScope {
  public JSImportScope(@NotNull Project project,
                       @NotNull VirtualFile contextFile,
                       @NotNull GlobalSearchScope baseScope,
                       @Nullable JSModuleStatusOwner.ModuleStatus status) {
    super(project, contextFile, baseScope, status);
  }
}
