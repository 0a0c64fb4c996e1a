/*
 * A stateless holder of static action factories that cannot be instantiated. Each call builds a
 * new action bound to the project passed in.
 */
package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.typescript.compiler.ui.TypeScriptConfigurable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Actions that the TypeScript service's tool window and status bar menu share.
 */
public final class TypeScriptLanguageServiceToolWindowManager {
  private TypeScriptLanguageServiceToolWindowManager() {
  }

  /**
   * Opens the TypeScript settings page of the project.
   */
  public static @NotNull AnAction createShowSettingsAction(@NotNull Project project) {
    // DumbAware, so the action stays available while indexing runs. The label is resolved lazily
    // through a message pointer.
    return new DumbAwareAction(JavaScriptBundle.messagePointer("typescript.compiler.action.show.settings")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // The project captured at creation is used, not the event's project. The page is picked by
        // its configurable class, so the dialog opens on the TypeScript page.
        ShowSettingsUtil.getInstance().showSettingsDialog(project, TypeScriptConfigurable.class);
      }
    };
  }
}
