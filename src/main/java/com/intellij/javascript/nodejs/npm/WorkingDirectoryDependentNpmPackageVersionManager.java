package com.intellij.javascript.nodejs.npm;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.util.text.SemVer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Consumer;

/**
 * The versions of the project's package managers, read off the thread that asks.
 */
@Service(Service.Level.PROJECT)
public final class WorkingDirectoryDependentNpmPackageVersionManager {
  private final Project myProject;

  public WorkingDirectoryDependentNpmPackageVersionManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull WorkingDirectoryDependentNpmPackageVersionManager getInstance(@NotNull Project project) {
    return project.getService(WorkingDirectoryDependentNpmPackageVersionManager.class);
  }

  /**
   * Passes the version of the package (null when it can't be read) to the callback on a pooled thread.
   */
  public void fetchVersion(@NotNull NodeJsInterpreter interpreter,
                           @NotNull NpmNodePackage pkg,
                           @NotNull Consumer<? super @Nullable SemVer> callback) {
    ApplicationManager.getApplication().executeOnPooledThread(() -> callback.accept(pkg.getVersion(myProject)));
  }
}
