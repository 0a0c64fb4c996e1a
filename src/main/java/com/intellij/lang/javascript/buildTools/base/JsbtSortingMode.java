package com.intellij.lang.javascript.buildTools.base;

import org.jetbrains.annotations.Nullable;

/**
 * Order of the tasks in a build tool's task tree.
 */
public enum JsbtSortingMode {
  DEFINITION_ORDER,
  NAME;

  /**
   * The mode stored under the given name, or the default when the name is missing or unknown.
   */
  public static JsbtSortingMode findByName(@Nullable String name, JsbtSortingMode defaultMode) {
    for (JsbtSortingMode mode : values()) {
      if (mode.name().equals(name)) {
        return mode;
      }
    }
    return defaultMode;
  }
}
