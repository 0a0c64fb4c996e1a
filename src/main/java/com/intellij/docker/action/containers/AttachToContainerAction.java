/*
 * Attaches to a running container and shows the attached pipe in a dedicated details tab. The
 * action is enabled only when no attach tab exists or the existing one's pipe has closed. On
 * perform, it reuses or creates that tab. When the asynchronous attach completes, it hands the
 * pipe to the tab and selects it.
 */
package com.intellij.docker.action.containers;

import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.docker.view.details.DockerBuildLogTab;
import com.intellij.docker.view.details.DockerDetailsTab;
import com.intellij.docker.view.details.DockerTabManager;
import com.intellij.docker.view.details.container.DockerAttachToContainerTab;
import com.intellij.docker.view.details.container.DockerContainerDashboardTab;
import com.intellij.docker.view.details.container.DockerContainerLogTab;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.ui.content.Content;
import com.intellij.util.ui.UIUtil;

import org.jetbrains.annotations.NotNull;

class AttachToContainerAction extends ContainerActionBase {
  @Override
  protected boolean isEnabled(@NotNull AnActionEvent e, @NotNull DockerApplicationRuntime runtime) {
    if (!runtime.isRunning()) {
      return false;
    }
    DockerTabManager tabManager = runtime.getTabManager$intellij_clouds_docker();
    DockerAttachToContainerTab tab = (DockerAttachToContainerTab)tabManager.findTab(t -> t instanceof DockerAttachToContainerTab);
    // An open pipe disables the action, which prevents a second attach to the same tab.
    return tab == null || tab.isPipeClosed();
  }

  @Override
  protected void doPerformAction(@NotNull AnActionEvent e, @NotNull DockerApplicationRuntime runtime) {
    DockerTabManager tabManager = runtime.getTabManager$intellij_clouds_docker();
    DockerAttachToContainerTab tab = createOrGetTab(tabManager, runtime);
    // The content is taken before the asynchronous call so the completion callback can select it.
    Content content = tab.getContent();
    // The callback may run off the UI thread, so tab selection is routed through
    // invokeLaterIfNeeded.
    runtime.attach().thenAccept(p -> {
      tab.attachPipe(p);
      UIUtil.invokeLaterIfNeeded(() -> tabManager.selectContent(content));
    });
  }

  private static DockerAttachToContainerTab createOrGetTab(DockerTabManager manager, DockerApplicationRuntime runtime) {
    DockerAttachToContainerTab tab = (DockerAttachToContainerTab)manager.findTab(t -> t instanceof DockerAttachToContainerTab);
    // The index counts how many log, build log and dashboard tabs exist. For example, a log tab
    // plus a dashboard tab gives 2, so the new tab is placed after them.
    int index = 0;
    DockerDetailsTab<?> logTag = manager.findTab(t -> t instanceof DockerContainerLogTab);
    DockerDetailsTab<?> buildLogTab = manager.findTab(t -> t instanceof DockerBuildLogTab);
    DockerDetailsTab<?> dashboardTab = manager.findTab(t -> t instanceof DockerContainerDashboardTab);
    if (logTag != null) {
      index++;
    }
    if (buildLogTab != null) {
      index++;
    }
    if (dashboardTab != null) {
      index++;
    }
    // An existing attach tab is reused as is, so the computed index matters only when a new tab is
    // created.
    if (tab == null) {
      tab = new DockerAttachToContainerTab(manager, runtime, index);
      manager.addTab(tab);
    }
    return tab;
  }
}
