// Stand-in for the host platform's SystemProperties: typed reads of JVM system properties with defaults.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class SystemProperties {
  private SystemProperties() {
  }

  public static @NotNull String getJavaHome() {
    return System.getProperty("java.home");
  }

  public static @NotNull String getUserHome() {
    return System.getProperty("user.home");
  }

  public static int getIntProperty(@NotNull String key, int defaultValue) {
    String value = System.getProperty(key);
    if (value == null) return defaultValue;
    try {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }
}
