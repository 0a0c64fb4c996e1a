// Stand-in for the host platform's TestConsoleProperties: what a test console knows of its run (project, configuration, settings).
package com.intellij.execution.testframework;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class TestConsoleProperties {
  public abstract @NotNull Project getProject();

  public abstract @NotNull RunConfiguration getConfiguration();

  /** Whether the test tree is built from node ids rather than from names. */
  public boolean isIdBasedTestTree() {
    return false;
  }
}
