/*
 * Toolbar group shown only when the Services view context includes the main Docker contributor. It
 * holds toggles that show or hide stopped containers and untagged images. Each toggle reads and
 * writes the application-wide DockerTreeFilter flags inverted, so that checked means shown. It
 * then publishes a reset event for the Docker contributor on the project message bus, so the
 * Services tree is rebuilt with the new filter. All updates run on a background thread.
 */
package com.intellij.docker.action;

import com.intellij.docker.view.DockerMainServiceViewContributor;
import com.intellij.docker.view.DockerTreeFilter;
import com.intellij.execution.services.ServiceEventListener;
import com.intellij.execution.services.ServiceViewActionUtils;
import com.intellij.execution.services.ServiceViewContributor;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CheckedActionGroup;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class DockerFilterActionGroup extends DefaultActionGroup implements CheckedActionGroup, DumbAware {
  @Override
  public void update(@NotNull final AnActionEvent e) {
    // The set is null when the context does not come from the Services view, and the group then
    // stays hidden.
    final Set<ServiceViewContributor> contributors = e.getData(ServiceViewActionUtils.CONTRIBUTORS_KEY);
    if (contributors != null) {
      for (ServiceViewContributor contributor : contributors) {
        if (contributor instanceof DockerMainServiceViewContributor) {
          // One Docker contributor is enough to show the group, so the loop stops at the first
          // match.
          e.getPresentation().setEnabledAndVisible(true);
          return;
        }
      }
    }
    // Reached when the contributor set is null or holds no Docker contributor.
    e.getPresentation().setEnabledAndVisible(false);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  public static class FilterStoppedContainersAction extends ToggleAction implements DumbAware {
    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      // Inverted flag: the toggle is checked when stopped containers are shown.
      return !DockerTreeFilter.getInstance().areStoppedContainersHidden();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      // The filter is changed before the reset event, so the rebuilt tree sees the new value.
      // Without a project, the filter still changes but no refresh is sent.
      DockerTreeFilter.getInstance().setStoppedContainersHidden(!state);
      final Project project = e.getProject();
      if (project != null) {
        project.getMessageBus().syncPublisher(ServiceEventListener.TOPIC).handle(
          ServiceEventListener.ServiceEvent.createResetEvent(DockerMainServiceViewContributor.class));
      }
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }
  }

  public static class FilterUntaggedImagesAction extends ToggleAction implements DumbAware {
    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      // Inverted like the container toggle: checked means untagged images are shown.
      return !DockerTreeFilter.getInstance().areUntaggedImagesHidden();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      // Same order as the container toggle: update the filter first, then reset the Docker
      // contributor's tree.
      DockerTreeFilter.getInstance().setUntaggedImagesHidden(!state);
      final Project project = e.getProject();
      if (project != null) {
        project.getMessageBus().syncPublisher(ServiceEventListener.TOPIC).handle(
          ServiceEventListener.ServiceEvent.createResetEvent(DockerMainServiceViewContributor.class));
      }
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }
  }
}
