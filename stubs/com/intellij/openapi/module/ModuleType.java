// Stand-in for the host platform's ModuleType: the kind of a module; modules here carry no type, so all share one plain type.
package com.intellij.openapi.module;

import org.jetbrains.annotations.NotNull;

public class ModuleType<T> {
  private static final ModuleType<Object> EMPTY = new ModuleType<>();

  public static @NotNull ModuleType<?> get(@NotNull Module module) {
    return EMPTY;
  }
}
