// Stand-in for the host platform's ActionUtil: helpers over registered actions.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActionUtil {
  private ActionUtil() {
  }

  /** The action group registered under the id, or null. */
  public static @Nullable ActionGroup getActionGroup(@NotNull String id) {
    return ActionManager.getInstance().getAction(id) instanceof ActionGroup group ? group : null;
  }
}
