// Stand-in for the host platform's StartupManager: runs work after a project is opened (at once here: the project is open).
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class StartupManager {
  private final Project myProject;

  public StartupManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull StartupManager getInstance(@NotNull Project project) {
    return new StartupManager(project);
  }

  public void runAfterOpened(@NotNull Runnable runnable) {
    runnable.run();
  }

  public void runWhenProjectIsInitialized(@NotNull Runnable action) {
    action.run();
  }

  public boolean postStartupActivityPassed() {
    return true;
  }
}
