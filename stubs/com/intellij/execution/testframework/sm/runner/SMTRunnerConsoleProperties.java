// Stand-in for the host platform's SMTRunnerConsoleProperties: what a test-tree console shows for one run configuration.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class SMTRunnerConsoleProperties extends com.intellij.execution.testframework.TestConsoleProperties {
  private final Project myProject;
  private final RunConfiguration myConfiguration;
  private final String myTestFrameworkName;
  private final Executor myExecutor;

  public SMTRunnerConsoleProperties(@NotNull Project project, @NotNull RunConfiguration config, @NotNull String testFrameworkName,
                                    @NotNull Executor executor) {
    myProject = project;
    myConfiguration = config;
    myTestFrameworkName = testFrameworkName;
    myExecutor = executor;
  }

  public SMTRunnerConsoleProperties(@NotNull RunConfiguration config, @NotNull String testFrameworkName, @NotNull Executor executor) {
    this(config.getProject(), config, testFrameworkName, executor);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull RunConfiguration getConfiguration() {
    return myConfiguration;
  }

  public @NotNull String getTestFrameworkName() {
    return myTestFrameworkName;
  }

  public @NotNull Executor getExecutor() {
    return myExecutor;
  }

  /** Finds the source place of a test from its location hint; none by default. */
  public @org.jetbrains.annotations.Nullable SMTestLocator getTestLocator() {
    return null;
  }

  /** Where a failed test's stack trace points; none by default. */
  public @org.jetbrains.annotations.Nullable com.intellij.pom.Navigatable getErrorNavigatable(@NotNull com.intellij.execution.Location<?> location,
                                                                                               @NotNull String stacktrace) {
    return null;
  }
}
