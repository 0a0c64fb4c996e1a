/*
 * Keeps the watcher tasks, each paired with an enabled flag, and converts task lists to and from a
 * JDOM element tree. Each TaskOptions goes through the XML serializer with its environment
 * variable data left out, and that data is then written through its own external form.
 * Deserialization reads both parts back from the same element. createElement writes no enabled
 * attribute, while createElementRespectEnabledState writes one for each task whose flag is
 * non-null.
 */
package com.intellij.plugins.watcher.model;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.Accessor;
import com.intellij.util.xmlb.SerializationFilter;
import com.intellij.util.xmlb.XmlSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public abstract class TasksPersistentComponent implements PersistentStateComponent<Element> {

  /**
   * A copy-on-write list lets code iterate the list returned by getTasks while setTasks replaces
   * its contents, at the cost of copying the array on each write.
   */
  private final List<Pair<TaskOptions, Boolean>> myTasks = new CopyOnWriteArrayList<Pair<TaskOptions, Boolean>>();

  @NotNull
  public List<Pair<TaskOptions, Boolean>> getTasks() {
    // This is the live list and not a copy, so changes made through it change the stored tasks.
    return myTasks;
  }

  public void setTasks(List<Pair<TaskOptions, Boolean>> tasks) {
    myTasks.clear();
    // The pairs are copied into the owned list, so later changes to the caller's list do not reach
    // it.
    myTasks.addAll(tasks);
  }

  @NotNull
  public static Element createElement(@NotNull List<? extends TaskOptions> watchers) {
    return createElementRespectEnabledState(ContainerUtil.map(watchers, new Function<TaskOptions, Pair<TaskOptions, Boolean>>() {
      @Override
      public Pair<TaskOptions, Boolean> fun(TaskOptions watcher) {
        // A null flag tells createElementRespectEnabledState to leave out the isEnabled attribute
        // for this task.
        return Pair.create(watcher, (Boolean)null);
      }
    }));
  }

  @NotNull
  protected static Element createElementRespectEnabledState(@NotNull List<? extends Pair<TaskOptions, Boolean>> tasks) {
    Element element = new Element(TASK_OPTIONS);
    for (Pair<TaskOptions, Boolean> task : tasks) {
      Element watcherElement = serializeWatcher(task.getFirst());
      // Only non-null flags are written; for example a pair of a task and false gives
      // isEnabled="false".
      if (task.getSecond() != null) {
        watcherElement.setAttribute(TASK_ENABLED, Boolean.toString(task.getSecond()));
      }
      element.addContent(watcherElement);
    }
    return element;
  }

  @NotNull
  protected static Element serializeWatcher(@NotNull TaskOptions watcher) {
    Element taskElement = XmlSerializer.serialize(watcher, new SerializationFilter() {
      @Override
      public boolean accepts(@NotNull Accessor accessor, @NotNull Object bean) {
        // Environment variable data is written next by writeExternal, so the filter keeps the
        // serializer from also emitting it.
        return accessor.getGenericType() != EnvironmentVariablesData.class;
      }
    });
    watcher.getEnvData().writeExternal(taskElement);
    return taskElement;
  }

  @NotNull
  protected static TaskOptions deserializeWatcher(@NotNull Element element) {
    TaskOptions options = XmlSerializer.deserialize(element, TaskOptions.class);
    // The environment data is read from the same element the bean serializer just read.
    EnvironmentVariablesData envData = EnvironmentVariablesData.readExternal(element);
    options.setEnvData(envData);
    return options;
  }

  @NotNull
  public static List<Pair<TaskOptions, Boolean>> loadFileWatcherList(@NotNull Element state) {
    List<Pair<TaskOptions, Boolean>> tasks = new ArrayList<Pair<TaskOptions, Boolean>>();
    for (Element element : state.getChildren(TASK_OPTIONS)) {
      // Boolean.parseBoolean gives false when the attribute is absent, so a task saved through
      // createElement loads as disabled.
      tasks.add(Pair.create(deserializeWatcher(element), Boolean.parseBoolean(element.getAttributeValue(TASK_ENABLED))));
    }
    return tasks;
  }

  public static final String TASK_OPTIONS = "TaskOptions";
  public static final String TASK_ENABLED = "isEnabled";
}
