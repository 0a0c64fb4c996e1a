/*
 * Persists a project's own watchers as pairs of options and enabled flag in the inherited task
 * list. It also writes extra EnabledGlobalWatcher elements that name the global watchers enabled
 * in this project. The public setTasks records every watcher in ApplicationTasksOptions'
 * last-edited map. disableWatcher and loadState call the superclass setter directly, so they skip
 * that step. Lookups check the project's watchers first and the global names after them.
 */
package com.intellij.plugins.watcher.model;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's own file watchers with their enabled flags, and the names of the global watchers enabled in this
 * project.
 */
public class ProjectTasksOptions extends TasksPersistentComponent {
  private static final String ENABLED_GLOBAL = "EnabledGlobalWatcher";
  private static final String NAME = "name";

  /**
   * Copy-on-write, so code iterating the list keeps a stable snapshot while it is replaced.
   * getEnabledGlobalWatcherNames returns this live list, not a copy.
   */
  private final List<String> myEnabledGlobalWatcherNames = new CopyOnWriteArrayList<>();

  public static @NotNull ProjectTasksOptions getInstance(@NotNull Project project) {
    return project.getService(ProjectTasksOptions.class);
  }

  @Override
  public void setTasks(List<Pair<TaskOptions, Boolean>> tasks) {
    super.setTasks(tasks);
    ApplicationTasksOptions.getInstance().rememberLastEdited(ContainerUtil.map(tasks, pair -> pair.getFirst()));
  }

  public @NotNull List<String> getEnabledGlobalWatcherNames() {
    return myEnabledGlobalWatcherNames;
  }

  public void setEnabledGlobalWatcherNames(@NotNull List<String> names) {
    // Replaces the contents in place rather than swapping the list, so holders of the list from
    // the getter see the new names.
    myEnabledGlobalWatcherNames.clear();
    myEnabledGlobalWatcherNames.addAll(names);
  }

  /**
   * A project watcher is enabled by its own flag; any other watcher is a global one, enabled when its name is
   * enabled in this project.
   */
  public boolean isWatcherEnabled(@NotNull TaskOptions watcher) {
    for (Pair<TaskOptions, Boolean> task : getTasks()) {
      // Matched by identity, so an equal copy of a project watcher is not found here and falls
      // through to the name check below.
      if (task.getFirst() == watcher) {
        return Boolean.TRUE.equals(task.getSecond());
      }
    }
    return myEnabledGlobalWatcherNames.contains(watcher.getName());
  }

  public boolean hasEnabledWatcherWithName(@Nullable String name) {
    for (Pair<TaskOptions, Boolean> task : getTasks()) {
      // A disabled project watcher with this name doesn't end the search: the global names are
      // still checked below.
      if (Boolean.TRUE.equals(task.getSecond()) && task.getFirst().getName().equals(name)) {
        return true;
      }
    }
    return myEnabledGlobalWatcherNames.contains(name);
  }

  public boolean hasEnabledTasks() {
    // True if any global name is enabled, even one that has no matching global watcher, or if any
    // project watcher's flag is TRUE. A null flag counts as disabled.
    return !myEnabledGlobalWatcherNames.isEmpty() || ContainerUtil.exists(getTasks(), task -> Boolean.TRUE.equals(task.getSecond()));
  }

  public void disableWatcher(@NotNull String name) {
    List<Pair<TaskOptions, Boolean>> tasks = new ArrayList<>();
    for (Pair<TaskOptions, Boolean> task : getTasks()) {
      // Every project watcher with that name gets a new pair with false. The others keep their
      // existing pair.
      tasks.add(task.getFirst().getName().equals(name) ? Pair.create(task.getFirst(), false) : task);
    }
    // Uses the superclass setter, so disabling a watcher does not update the last-edited map.
    super.setTasks(tasks);
    // List.remove takes only the first occurrence if a name was stored twice.
    myEnabledGlobalWatcherNames.remove(name);
  }

  @Override
  public @NotNull Element getState() {
    // After what the base class writes, adds one EnabledGlobalWatcher element with a name
    // attribute for each enabled global name.
    Element state = createElementRespectEnabledState(getTasks());
    for (String name : myEnabledGlobalWatcherNames) {
      state.addContent(new Element(ENABLED_GLOBAL).setAttribute(NAME, name));
    }
    return state;
  }

  @Override
  public void loadState(@NotNull Element state) {
    // Uses the superclass setter, so loading does not touch the last-edited map.
    super.setTasks(loadFileWatcherList(state));
    List<String> names = new ArrayList<>();
    for (Element element : state.getChildren(ENABLED_GLOBAL)) {
      String name = element.getAttributeValue(NAME);
      // Elements without a name attribute are skipped.
      if (name != null) names.add(name);
    }
    setEnabledGlobalWatcherNames(names);
  }
}
