/*
 * Menu action that shuts down every Flow server the project's manager holds. It is enabled only
 * while at least one of those servers reports that it has started. update runs on a background
 * thread and reads the same server list that actionPerformed walks.
 */
package com.intellij.lang.javascript.flow;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class FlowJSRestartAllServersAction extends AnAction {

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // Without a project the presentation is left exactly as it was.
    if (project == null) {
      return;
    }

    Collection<FlowJSServerService> allServers = FlowJSServerManager.getInstance(project).getAllServers();
    // True as soon as any single server has started; an empty server list gives false.
    boolean hasStarted = ContainerUtil.exists(allServers, server -> server.isServiceStarted());
    setEnabledAndVisible(e.getPresentation(), hasStarted);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  /**
   * Only the enabled flag is set; visibility stays whatever the presentation already had.
   */
  protected void setEnabledAndVisible(@NotNull Presentation presentation, boolean hasStarted) {
    presentation.setEnabled(hasStarted);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = getEventProject(e);
    if (project == null) {
      return;
    }

    Collection<FlowJSServerService> servers = FlowJSServerManager.getInstance(project).getAllServers();
    // The servers stay in the manager's map after shutdown, and nothing here starts them again.
    for (FlowJSServerService server : servers) {
      server.shutdown();
    }
  }
}
