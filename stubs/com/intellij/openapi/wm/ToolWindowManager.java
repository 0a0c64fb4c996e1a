// Stand-in for the host platform's ToolWindowManager: the tool windows of a project's frame (the stand-in host opens no frame, so it holds only those put in it).
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ToolWindowManager {
  private static final Map<Project, ToolWindowManager> ourManagers = Collections.synchronizedMap(new WeakHashMap<>());

  private final Map<String, ToolWindow> myToolWindows = new ConcurrentHashMap<>();

  public static @NotNull ToolWindowManager getInstance(@NotNull Project project) {
    return ourManagers.computeIfAbsent(project, p -> new ToolWindowManager());
  }

  public @Nullable ToolWindow getToolWindow(@NotNull String id) {
    return myToolWindows.get(id);
  }
}
