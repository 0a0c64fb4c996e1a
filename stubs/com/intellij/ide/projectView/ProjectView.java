// Stand-in for the host platform's ProjectView: the project tool window's tree; the stand-in keeps the last selected file.
package com.intellij.ide.projectView;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectView {
  private static final Map<Project, ProjectView> ourViews = new ConcurrentHashMap<>();
  private volatile VirtualFile mySelectedFile;

  public static @NotNull ProjectView getInstance(@NotNull Project project) {
    return ourViews.computeIfAbsent(project, p -> new ProjectView());
  }

  public void select(@Nullable Object element, @NotNull VirtualFile file, boolean requestFocus) {
    mySelectedFile = file;
  }

  public @Nullable VirtualFile getSelectedFile() {
    return mySelectedFile;
  }
}
