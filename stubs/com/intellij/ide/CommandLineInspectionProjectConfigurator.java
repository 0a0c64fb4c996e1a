// Stand-in for the host platform's CommandLineInspectionProjectConfigurator: prepares the machine and a project before command-line inspections run.
package com.intellij.ide;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.function.Predicate;

public interface CommandLineInspectionProjectConfigurator {
  @NotNull String getName();

  @NotNull String getDescription();

  default void configureEnvironment(@NotNull ConfiguratorContext context) {
  }

  default void configureProject(@NotNull Project project, @NotNull ConfiguratorContext context) {
  }

  /** The run's progress, log and the files it leaves out (a file the filter accepts is skipped). */
  interface ConfiguratorContext {
    @NotNull ProgressIndicator getProgressIndicator();

    @NotNull CommandLineInspectionProgressReporter getLogger();

    @NotNull Predicate<VirtualFile> getVirtualFilesFilter();
  }
}
