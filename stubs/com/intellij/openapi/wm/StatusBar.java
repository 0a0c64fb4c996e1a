// Stand-in for the host platform's StatusBar: the bar at the bottom of a project's window, holding widgets by id.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StatusBar {
  @Nullable StatusBarWidget getWidget(@NotNull String id);

  void addWidget(@NotNull StatusBarWidget widget);

  void updateWidget(@NotNull String id);

  void removeWidget(@NotNull String id);

  @Nullable Project getProject();
}
