/*
 * Base for diagram actions. update() enables the action only when the event's data context holds a
 * diagram builder and isEnabled() accepts it. actionPerformed() hands straight to perform(), which
 * subclasses implement. Static helpers post informational notifications in the "Diagram" group.
 */
package com.intellij.diagram;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.ui.awt.RelativePoint;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action on the diagram of the data context: it is enabled only where a diagram builder is at hand.
 */
public abstract class DiagramAction extends AnAction implements DumbAware {
  /**
   * Group id shared by both showNotification overloads.
   */
  private static final String NOTIFICATION_GROUP = "Diagram";

  public static @Nullable DiagramBuilder getBuilder(@NotNull AnActionEvent e) {
    return e.getData(DiagramDataKeys.BUILDER);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DiagramBuilder builder = getBuilder(e);
    // Because && short-circuits, isEnabled is only ever called with a non-null builder; subclasses
    // override it to narrow when the action is available.
    e.getPresentation().setEnabled(builder != null && isEnabled(e, builder));
  }

  public boolean isEnabled(@NotNull AnActionEvent e, @NotNull DiagramBuilder builder) {
    return true;
  }

  /**
   * Final, so the work of every subclass goes through perform().
   */
  @Override
  public final void actionPerformed(@NotNull AnActionEvent e) {
    perform(e);
  }

  public abstract void perform(@NotNull AnActionEvent e);

  public abstract @Nls @NotNull String getActionName();

  public static void showNotification(@NotNull @Nls String message, @NotNull DiagramBuilder builder) {
    // The notification is bound to the builder's project.
    Notifications.Bus.notify(new Notification(NOTIFICATION_GROUP, message, NotificationType.INFORMATION), builder.getProject());
  }

  public static void showNotification(@NotNull @Nls String message, @Nullable RelativePoint point) {
    Notifications.Bus.notify(new Notification(NOTIFICATION_GROUP, message, NotificationType.INFORMATION));
  }
}
