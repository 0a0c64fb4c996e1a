package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * A scope (a file or an embedded block) that knows which module system its code uses.
 */
public interface JSModuleStatusOwner {

  enum ModuleStatus {
    NONE, ES6, COMMONJS, MAYBE_COMMONJS
  }

  @NotNull ModuleStatus getModuleStatus();

  default boolean isCommonJSModule() {
    return getModuleStatus() == ModuleStatus.COMMONJS;
  }
}
