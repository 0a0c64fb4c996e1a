// Stand-in for the host platform's EnvironmentUtil: the IDE process's environment variables.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public final class EnvironmentUtil {
  private EnvironmentUtil() {
  }

  public static @Nullable String getValue(@NotNull String name) {
    return System.getenv(name);
  }

  public static @NotNull Map<String, String> getEnvironmentMap() {
    return System.getenv();
  }

  /**
   * Replaces $NAME$ in the values with the IDE's own value of NAME, so that e.g. PATH=/x:$PATH$ extends the inherited
   * PATH.
   */
  public static void inlineParentOccurrences(@NotNull Map<String, String> envs) {
    for (Map.Entry<String, String> entry : envs.entrySet()) {
      String value = entry.getValue();
      if (value == null) continue;
      for (Map.Entry<String, String> parent : System.getenv().entrySet()) {
        String token = "$" + parent.getKey() + "$";
        if (value.contains(token)) value = value.replace(token, parent.getValue());
      }
      entry.setValue(value);
    }
  }
}
