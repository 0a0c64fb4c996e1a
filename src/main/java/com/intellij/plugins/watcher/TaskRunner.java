package com.intellij.plugins.watcher;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.plugins.watcher.model.TaskOptions;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the file watchers of a project: one per project, registered as a project service.
 */
public abstract class TaskRunner implements Disposable {
  public static @NotNull TaskRunner getInstance(@NotNull Project project) {
    return project.getService(TaskRunner.class);
  }

  public abstract TaskProblemsHolder getProblemsHolder();

  /**
   * True while an output file with this URL is being refreshed after a watcher wrote it.
   */
  public abstract boolean inRefreshState(@NotNull String fileUrl);

  /**
   * Runs the given watchers for the file in the context (CommonDataKeys.PROJECT and VIRTUAL_FILE).
   */
  public abstract void runTasksForFile(DataContext dataContext, @NotNull List<? extends TaskOptions> options);

  /**
   * True while watchers are scheduled, running or refreshing their output.
   */
  public abstract boolean isBusy();
}
