package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The project's TypeScript tool window, where the TypeScript service shows the errors of the
 * current file or the project and its progress; one for each project.
 */
@Service(Service.Level.PROJECT)
public final class TypeScriptToolWindowProvider {
  private final @NotNull JSLanguageServiceToolWindowManager myToolWindow = new JSLanguageServiceToolWindowManager();

  public static @NotNull JSLanguageServiceToolWindowManager getToolWindow(@NotNull Project project) {
    return project.getService(TypeScriptToolWindowProvider.class).myToolWindow;
  }
}
