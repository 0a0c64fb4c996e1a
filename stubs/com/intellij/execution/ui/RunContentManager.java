// Stand-in for the host platform's RunContentManager: the run windows open in a project (kept as a list; nothing is shown).
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps each project's run descriptors in a list and ignores the executor argument; unlike the
 * platform, which shows each run as a tab of the Run window, nothing is displayed here.
 */
public class RunContentManager {
  private static final Map<Project, RunContentManager> ourInstances = new ConcurrentHashMap<>();
  private final CopyOnWriteArrayList<RunContentDescriptor> myDescriptors = new CopyOnWriteArrayList<>();

  public static @NotNull RunContentManager getInstance(@NotNull Project project) {
    return ourInstances.computeIfAbsent(project, p -> new RunContentManager());
  }

  public void showRunContent(@NotNull Executor executor, @NotNull RunContentDescriptor descriptor) {
    myDescriptors.addIfAbsent(descriptor);
  }

  public boolean removeRunContent(@NotNull Executor executor, @NotNull RunContentDescriptor descriptor) {
    return myDescriptors.remove(descriptor);
  }

  public @NotNull List<RunContentDescriptor> getAllDescriptors() {
    return List.copyOf(myDescriptors);
  }
}
