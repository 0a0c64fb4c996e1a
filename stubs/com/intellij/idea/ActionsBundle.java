// Stand-in for the host platform's ActionsBundle: the host's own messages (messages/ActionsBundle.properties; the key itself where
// none is given).
package com.intellij.idea;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class ActionsBundle extends DynamicBundle {
  private static final ActionsBundle INSTANCE = new ActionsBundle();

  private ActionsBundle() {
    super("messages.ActionsBundle");
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
