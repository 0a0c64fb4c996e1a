// Stand-in for the host platform's ProjectManager: the open projects (those the launcher opened) and a default project.
package com.intellij.openapi.project;

import host.HostProject;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
  private static final ProjectManager ourInstance = new ProjectManager();
  private final List<Project> myOpenProjects = new CopyOnWriteArrayList<>();
  private volatile Project myDefaultProject;

  public static @NotNull ProjectManager getInstance() {
    return ourInstance;
  }

  public static ProjectManager getInstanceIfCreated() {
    return ourInstance;
  }

  public Project @NotNull [] getOpenProjects() {
    return myOpenProjects.toArray(new Project[0]);
  }

  public @NotNull Project getDefaultProject() {
    if (myDefaultProject == null) {
      synchronized (this) {
        if (myDefaultProject == null) myDefaultProject = new HostProject(null, true);
      }
    }
    return myDefaultProject;
  }

  public void projectOpened(@NotNull Project project) {
    myOpenProjects.add(project);
  }

  /**
   * Always returns true and tells no ProjectCloseListener, where the platform tells close
   * listeners and may refuse the close.
   */
  public boolean closeAndDispose(@NotNull Project project) {
    myOpenProjects.remove(project);
    com.intellij.openapi.util.Disposer.dispose(project);
    return true;
  }
}
