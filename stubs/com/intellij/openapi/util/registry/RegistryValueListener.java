// Stand-in for the host platform's RegistryValueListener: told after a registry value is changed.
package com.intellij.openapi.util.registry;

import org.jetbrains.annotations.NotNull;

public interface RegistryValueListener {
  default void afterValueChanged(@NotNull RegistryValue value) {
  }
}
