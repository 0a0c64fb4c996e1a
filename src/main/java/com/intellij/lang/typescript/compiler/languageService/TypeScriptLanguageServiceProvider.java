/*
 * Serves one TypeScript compiler service per project, the project's default one, to code that
 * looks up JavaScript language services.
 */
package com.intellij.lang.typescript.compiler.languageService;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.JSLanguageServiceProvider;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands the project's TypeScript service (one tsserver) to those who look language services up by file.
 */
public final class TypeScriptLanguageServiceProvider implements JSLanguageServiceProvider {
  private final @NotNull Project myProject;

  public TypeScriptLanguageServiceProvider(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public @NotNull List<JSLanguageService> getAllServices() {
    // The list always holds exactly the default service, whether or not that service accepts any
    // file.
    return List.of(TypeScriptCompilerService.getDefaultService(myProject));
  }

  @Override
  public @Nullable JSLanguageService getService(@NotNull VirtualFile file) {
    TypeScriptCompilerService service = TypeScriptCompilerService.getDefaultService(myProject);
    // A file that the default service refuses gets no service at all; there is no other service to
    // fall back to.
    return service.isAcceptable(file) ? service : null;
  }

  @Override
  public boolean isHighlightingCandidate(@NotNull VirtualFile file) {
    // Decided by file type alone, whether or not getService would return a service for the file.
    return TypeScriptUtil.isTypeScriptFile(file);
  }
}
