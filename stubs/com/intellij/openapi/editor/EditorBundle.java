// Stand-in for the host platform's EditorBundle: no host texts here, so a message is its key followed by its parameters.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public final class EditorBundle {
  private EditorBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    if (params.length == 0) return key;
    StringBuilder result = new StringBuilder(key);
    for (Object param : params) {
      result.append(' ').append(param);
    }
    return result.toString();
  }
}
