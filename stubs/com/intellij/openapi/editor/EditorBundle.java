// Stand-in for the host platform's EditorBundle: the host's own messages (messages/EditorBundle.properties; the key itself where
// none is given).
package com.intellij.openapi.editor;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class EditorBundle extends DynamicBundle {
  private static final EditorBundle INSTANCE = new EditorBundle();

  private EditorBundle() {
    super("messages.EditorBundle");
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
