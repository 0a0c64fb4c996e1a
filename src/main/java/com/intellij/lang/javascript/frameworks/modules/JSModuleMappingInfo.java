package com.intellij.lang.javascript.frameworks.modules;

import org.jetbrains.annotations.NotNull;

/**
 * A module name alias that imports refer to, e.g. the part of a path mapping before the star.
 */
public interface JSModuleMappingInfo {

  @NotNull
  String getMappedName();
}
