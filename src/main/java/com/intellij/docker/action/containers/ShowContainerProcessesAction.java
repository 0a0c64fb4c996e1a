/*
 * Shows the processes of a running container as JSON in an editor tab. The process list is fetched
 * asynchronously, then rendered by InspectDockerAction.ShowAsJsonConsumer under a title taken from
 * DockerBundle.
 */
package com.intellij.docker.action.containers;

import com.intellij.docker.action.InspectDockerAction;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.util.concurrency.EdtExecutorService;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

class ShowContainerProcessesAction extends ContainerActionBase {

  @Override
  protected void doPerformAction(@NotNull AnActionEvent e, @NotNull DockerApplicationRuntime runtime) {
    Project project = e.getProject();
    // Without a project there is nowhere to open the editor, so the action does nothing.
    if (project == null) return;

    // thenAcceptAsync with EdtExecutorService moves editor creation onto the UI thread, whatever
    // thread completes the fetch.
    runtime.processesJson().thenAcceptAsync(json -> {
      InspectDockerAction.ShowAsJsonConsumer jsonConsumer = new InspectDockerAction.ShowAsJsonConsumer(e.getProject(), runtime, getTabTitle());
      jsonConsumer.showAsJsonEditor(json);
    }, EdtExecutorService.getInstance());
  }

  @Override
  protected boolean isEnabled(@NotNull AnActionEvent e, @NotNull DockerApplicationRuntime runtime) {
    // Enabled only while the container is running.
    return runtime.isRunning();
  }

  @Nls
  private static String getTabTitle() {
    return DockerBundle.message("ShowContainerProcessesAction.tab.title");
  }
}
