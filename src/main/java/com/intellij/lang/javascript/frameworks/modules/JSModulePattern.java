package com.intellij.lang.javascript.frameworks.modules;

import org.jetbrains.annotations.NotNull;

/**
 * A module name pattern such as <code>@modules/*</code>.
 */
public interface JSModulePattern {

  @NotNull
  String getPattern();

  /**
   * Whether a module name may merely start with the pattern rather than match it.
   */
  boolean canStartWith();
}
