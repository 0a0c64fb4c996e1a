package com.intellij.plugins.watcher;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.plugins.watcher.model.ApplicationTasksOptions;
import com.intellij.plugins.watcher.model.ProjectTasksOptions;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.plugins.watcher.util.TaskUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the file watchers a changed file triggers and hands them to the project's {@link TaskRunner}.
 */
public final class FwTaskRunner {
  private FwTaskRunner() {
  }

  /**
   * Runs the enabled watchers (the project's and the enabled global ones) whose file type and scope take the file and
   * that the condition accepts. A file that a watcher is writing right now triggers nothing.
   */
  public static void tryFindTasksAndRun(@NotNull Project project, @NotNull VirtualFile file, @NotNull Condition<? super TaskOptions> condition) {
    if (project.isDisposed() || !file.isValid()) return;
    TaskRunner runner = TaskRunner.getInstance(project);
    if (runner.inRefreshState(file.getUrl())) return;
    List<TaskOptions> tasks = findTasks(project, file, condition);
    if (tasks.isEmpty()) return;
    DataContext dataContext = SimpleDataContext.builder()
      .add(CommonDataKeys.PROJECT, project)
      .add(CommonDataKeys.VIRTUAL_FILE, file)
      .build();
    runner.runTasksForFile(dataContext, tasks);
  }

  private static @NotNull List<TaskOptions> findTasks(@NotNull Project project, @NotNull VirtualFile file, @NotNull Condition<? super TaskOptions> condition) {
    ProjectTasksOptions projectOptions = ProjectTasksOptions.getInstance(project);
    List<TaskOptions> enabled = new ArrayList<>();
    for (Pair<TaskOptions, Boolean> task : projectOptions.getTasks()) {
      if (Boolean.TRUE.equals(task.getSecond())) enabled.add(task.getFirst());
    }
    for (TaskOptions watcher : ApplicationTasksOptions.getInstance().getGlobalWatchers()) {
      if (projectOptions.getEnabledGlobalWatcherNames().contains(watcher.getName())) enabled.add(watcher);
    }
    List<TaskOptions> result = new ArrayList<>();
    for (TaskOptions task : enabled) {
      boolean typeMatches = task.getFileType() == TaskUtils.FAKE_ANY_FILE_TYPE || task.getFileType() == file.getFileType();
      if (typeMatches && task.getFileScope(project).contains(file) && condition.value(task)) {
        result.add(task);
      }
    }
    return result;
  }

  /**
   * Runs the watchers of a file whose content changed: saved in the IDE, or changed outside it (found by a refresh), which
   * runs only the watchers that run on external changes.
   */
  public static final class MyFileChangeListener implements BulkFileListener {
    private final Project myProject;

    public MyFileChangeListener(@NotNull Project project) {
      myProject = project;
    }

    @Override
    public void after(@NotNull List<? extends VFileEvent> events) {
      for (VFileEvent event : events) {
        if (event instanceof VFileContentChangeEvent) {
          tryFindTasksAndRun(myProject, event.getFile(), task -> !event.isFromRefresh() || task.isRunOnExternalChanges());
        }
      }
    }
  }
}
