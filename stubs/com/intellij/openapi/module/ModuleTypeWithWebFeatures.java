// Stand-in for the host platform's ModuleTypeWithWebFeatures: tells modules of web types apart; modules here carry no type.
package com.intellij.openapi.module;

import org.jetbrains.annotations.NotNull;

public interface ModuleTypeWithWebFeatures {
  boolean hasWebFeatures(@NotNull Module module);

  /** Modules of the stand-in project have no module type, so none is a web module. */
  static boolean isAvailable(@NotNull Module module) {
    return false;
  }
}
