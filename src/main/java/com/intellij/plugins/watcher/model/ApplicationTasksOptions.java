/*
 * Stores the IDE-level watchers in the inherited task list, each with a null enabled flag, because
 * projects enable them by name. A separate map holds copies of watchers by name. setGlobalWatchers
 * and loadState refresh that map, and ProjectTasksOptions.setTasks feeds it too.
 */
package com.intellij.plugins.watcher.model;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Global (IDE-level) file watchers, shared by all projects; each project enables them by name. Also remembers the
 * last saved options of each watcher name, so a new watcher from a template starts from them.
 */
public class ApplicationTasksOptions extends TasksPersistentComponent {
  /**
   * Holds copies rather than the live objects, so later edits to a watcher don't change what was
   * remembered. A watcher with the same name replaces the earlier entry.
   */
  private final Map<String, TaskOptions> myLastEditedWatchers = new ConcurrentHashMap<>();

  public static @NotNull ApplicationTasksOptions getInstance() {
    return ApplicationManager.getApplication().getService(ApplicationTasksOptions.class);
  }

  public @NotNull List<TaskOptions> getGlobalWatchers() {
    return ContainerUtil.map(getTasks(), pair -> pair.getFirst());
  }

  public void setGlobalWatchers(@NotNull List<? extends TaskOptions> watchers) {
    // The flag is null because each project keeps its own on/off state for a global watcher.
    setTasks(ContainerUtil.map(watchers, watcher -> Pair.create(watcher, (Boolean)null)));
    rememberLastEdited(watchers);
  }

  void rememberLastEdited(@NotNull List<? extends TaskOptions> watchers) {
    for (TaskOptions watcher : watchers) {
      // A watcher with a null name is not remembered, since the map is keyed by name.
      if (watcher.getName() != null) {
        myLastEditedWatchers.put(watcher.getName(), watcher.createCopy());
      }
    }
  }

  public @Nullable TaskOptions getLastEditedWatcherWithName(@Nullable String name) {
    TaskOptions watcher = name == null ? null : myLastEditedWatchers.get(name);
    // Returns a fresh copy on every call, so the caller can change it without touching the stored
    // entry.
    return watcher == null ? null : watcher.createCopy();
  }

  @Override
  public @NotNull Element getState() {
    return createElementRespectEnabledState(getTasks());
  }

  @Override
  public void loadState(@NotNull Element state) {
    setTasks(loadFileWatcherList(state));
    // Rebuilds the last-edited map from the watchers just loaded.
    rememberLastEdited(getGlobalWatchers());
  }
}
