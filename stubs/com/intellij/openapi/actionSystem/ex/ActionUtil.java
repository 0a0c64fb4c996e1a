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

  /** Performs the action on the data context as the host does: update() first, then actionPerformed() if it stays enabled. */
  public static void invokeAction(@NotNull com.intellij.openapi.actionSystem.AnAction action, @NotNull com.intellij.openapi.actionSystem.DataContext dataContext,
                                  @NotNull String place, @Nullable java.awt.event.InputEvent inputEvent, @Nullable Runnable onDone) {
    com.intellij.openapi.actionSystem.AnActionEvent event =
      com.intellij.openapi.actionSystem.AnActionEvent.createFromAnAction(action, inputEvent, place, dataContext);
    action.update(event);
    if (event.getPresentation().isEnabled()) {
      action.actionPerformed(event);
      if (onDone != null) onDone.run();
    }
  }
}
