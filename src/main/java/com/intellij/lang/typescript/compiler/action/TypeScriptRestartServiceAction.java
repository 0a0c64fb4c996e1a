/*
 * Offers a restart of the project's TypeScript services, titled with the given service name, and
 * restarts all of them through TypeScriptService.
 */
package com.intellij.lang.typescript.compiler.action;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.typescript.compiler.TypeScriptService;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Restarts the project's TypeScript services; shown while the project has one.
 */
public class TypeScriptRestartServiceAction extends DumbAwareAction {
  public TypeScriptRestartServiceAction(@NotNull String serviceName) {
    super(JavaScriptBundle.message("typescript.service.action.restart", serviceName), null, null);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // The predicate accepts any service, so the action shows while the project has any service at
    // all. Without a project it is hidden.
    setEnableAndVisible(e.getPresentation(), project != null && TypeScriptService.getForProject(project, service -> true) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    TypeScriptService.restartServices(project);
  }

  /**
   * Subclasses can override this to split enabling from visibility, for example to show the action
   * but keep it disabled.
   */
  protected void setEnableAndVisible(Presentation presentation, final boolean enable) {
    presentation.setEnabledAndVisible(enable);
  }
}
