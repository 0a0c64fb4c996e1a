/*
 * Makes a deployment upload wait for the project's file watcher tasks before it proceeds. If no
 * tasks are enabled, waitForRelatedChanges returns at once. Otherwise it waits for smart mode,
 * pauses briefly, and then polls the task runner until the runner is idle. The indicator is
 * checked for cancellation between these steps.
 */
package com.intellij.plugins.watcher.deployment;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.plugins.watcher.BackgroundTaskBundle;
import com.intellij.plugins.watcher.TaskRunner;
import com.intellij.plugins.watcher.model.ProjectTasksOptions;
import com.intellij.util.TimeoutUtil;
import com.jetbrains.plugins.webDeployment.UploadPostponer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class FwUploadPostponer implements UploadPostponer {
  @Override
  public @NotNull @Nls(capitalization = Nls.Capitalization.Title) String getPresentableName() {
    return BackgroundTaskBundle.message("settings.name");
  }

  @Override
  public void waitForRelatedChanges(@NotNull ProgressIndicator indicator, @NotNull Project project) {
    // Returning here when no tasks are enabled means those uploads skip the fixed 200 ms pause and
    // the polling.
    if (!ProjectTasksOptions.getInstance(project).hasEnabledTasks()) {
      return;
    }

    if (DumbService.getInstance(project).isDumb()) {
      DumbService.getInstance(project).waitForSmartMode();
    }

    indicator.checkCanceled();
    // wait for the file to change
    TimeoutUtil.sleep(200);
    indicator.checkCanceled();
    // wait till task running ends
    while (TaskRunner.getInstance(project).isBusy()) {
      TimeoutUtil.sleep(50);
      indicator.checkCanceled();
    }
  }
}
