// Stand-in for the PHP plug-in's PhpTestFrameworkConfiguration: a configured test framework of a project.
package com.jetbrains.php.testFramework;

import org.jetbrains.annotations.NotNull;

public interface PhpTestFrameworkConfiguration {
  /** Whether the framework can run, e.g. its executable or library is found. */
  boolean isAvailable();

  @NotNull PhpTestFrameworkType getFrameworkType();
}
