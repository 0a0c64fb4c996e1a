// Stand-in for the host platform's AdvancedSettings: application-wide flags by id, read from system properties.
package com.intellij.openapi.options.advanced;

import org.jetbrains.annotations.NotNull;

public final class AdvancedSettings {
  private AdvancedSettings() {
  }

  public static boolean getBoolean(@NotNull String id) {
    return Boolean.getBoolean(id);
  }

  /** The integer system property of that id, 0 when unset. */
  public static int getInt(@NotNull String id) {
    return Integer.getInteger(id, 0);
  }
}
