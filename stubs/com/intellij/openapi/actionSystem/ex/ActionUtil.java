// Stand-in for the host platform's ActionUtil: helpers over registered actions.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActionUtil {
  private ActionUtil() {
  }

  /** Gives the action the text, description and icon of the action registered under the id. */
  public static void copyFrom(@NotNull com.intellij.openapi.actionSystem.AnAction action, @NotNull String actionId) {
    com.intellij.openapi.actionSystem.AnAction source = ActionManager.getInstance().getAction(actionId);
    if (source != null) action.getTemplatePresentation().copyFrom(source.getTemplatePresentation());
  }

  /** The action group registered under the id, or null. */
  public static @Nullable ActionGroup getActionGroup(@NotNull String id) {
    return ActionManager.getInstance().getAction(id) instanceof ActionGroup group ? group : null;
  }
}
