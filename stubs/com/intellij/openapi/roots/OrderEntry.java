// Stand-in for the host platform's OrderEntry: one dependency of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;

public interface OrderEntry {
  @NotNull String getPresentableName();

  @NotNull Module getOwnerModule();
}
