// Stand-in for the host platform's RunProfile: something the IDE can run (a run configuration, a file, ...).
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

public interface RunProfile {
  @NotNull String getName();
}
