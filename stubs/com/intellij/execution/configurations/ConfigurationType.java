// Stand-in for the host platform's ConfigurationType: a kind of run configuration (npm, Grunt, Node.js, ...).
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

public interface ConfigurationType {
  @NotNull String getId();

  /** The name shown for the kind. */
  @NotNull String getDisplayName();
}
