// Stand-in for the host platform's ProjectRootModificationTracker: counts the project's root changes (the stand-in host makes none).
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import org.jetbrains.annotations.NotNull;

public final class ProjectRootModificationTracker extends SimpleModificationTracker {
  private static final Key<ProjectRootModificationTracker> KEY = Key.create("ProjectRootModificationTracker");

  /**
   * Unlike the platform's, whose count rises on each roots change, nothing here raises it.
   */
  public static @NotNull ModificationTracker getInstance(@NotNull Project project) {
    synchronized (KEY) {
      ProjectRootModificationTracker tracker = project.getUserData(KEY);
      if (tracker == null) {
        tracker = new ProjectRootModificationTracker();
        project.putUserData(KEY, tracker);
      }
      return tracker;
    }
  }
}
