// Stand-in for the host platform's ActionUtil: helpers over registered actions.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActionUtil {
  /** A client property of a component: its actions may be performed while it is not showing. */
  public static final com.intellij.openapi.util.Key<Boolean> ALLOW_ACTION_PERFORM_WHEN_HIDDEN = com.intellij.openapi.util.Key.create("allowActionPerformWhenHidden");

  private ActionUtil() {
  }

  /** The component of a toolbar for the group whose actions take their data from the target. */
  public static @NotNull javax.swing.JComponent createToolbarComponent(@NotNull javax.swing.JComponent target, @NotNull String place,
                                                                       @NotNull ActionGroup group, boolean horizontal) {
    com.intellij.openapi.actionSystem.ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar(place, group, horizontal);
    toolbar.setTargetComponent(target);
    return toolbar.getComponent();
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

  /** Updates the action for the event; true when it stays enabled (nothing is dumb here). */
  public static boolean lastUpdateAndCheckDumb(@NotNull com.intellij.openapi.actionSystem.AnAction action,
                                               @NotNull com.intellij.openapi.actionSystem.AnActionEvent e, boolean visibilityMatters) {
    action.update(e);
    return e.getPresentation().isEnabled() && (!visibilityMatters || e.getPresentation().isVisible());
  }

  /** Runs the performing of the action for the event. */
  public static void performDumbAwareWithCallbacks(@NotNull com.intellij.openapi.actionSystem.AnAction action,
                                                   @NotNull com.intellij.openapi.actionSystem.AnActionEvent e, @NotNull Runnable performRunnable) {
    performRunnable.run();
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
