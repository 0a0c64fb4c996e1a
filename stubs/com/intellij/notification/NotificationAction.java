// Stand-in for the host platform's NotificationAction: an action shown in a notification, performed with it.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * Performing the action passes the notification from the event's data to the two-argument
 * actionPerformed; where the event carries none, this stub passes a new empty information
 * notification, while the platform requires one to be present and fails on null.
 */
public abstract class NotificationAction extends DumbAwareAction {
  public NotificationAction(@Nullable String text) {
    super(text);
  }

  public NotificationAction(@NotNull Supplier<String> dynamicText) {
    super(dynamicText);
  }

  @Override
  public final void actionPerformed(@NotNull AnActionEvent e) {
    Notification notification = e.getData(Notification.KEY);
    actionPerformed(e, notification != null ? notification : new Notification("", "", NotificationType.INFORMATION));
  }

  public abstract void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification);

  public static @NotNull NotificationAction create(@NotNull String text, @NotNull BiConsumer<? super AnActionEvent, ? super Notification> performAction) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        performAction.accept(e, notification);
      }
    };
  }

  public static @NotNull NotificationAction create(@NotNull Supplier<String> text,
                                                   @NotNull BiConsumer<? super AnActionEvent, ? super Notification> performAction) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        performAction.accept(e, notification);
      }
    };
  }

  public static @NotNull NotificationAction createSimple(@NotNull String text, @NotNull Runnable action) {
    return create(text, (e, notification) -> action.run());
  }

  public static @NotNull NotificationAction createSimple(@NotNull Supplier<String> text, @NotNull Runnable action) {
    return create(text, (e, notification) -> action.run());
  }

  public static @NotNull NotificationAction createSimpleExpiring(@NotNull String text, @NotNull Runnable action) {
    return create(text, (e, notification) -> {
      notification.expire();
      action.run();
    });
  }

  public static @NotNull NotificationAction createExpiring(@NotNull String text,
                                                           @NotNull BiConsumer<? super AnActionEvent, ? super Notification> performAction) {
    return create(text, (e, notification) -> {
      notification.expire();
      performAction.accept(e, notification);
    });
  }

  public static @NotNull NotificationAction createSimpleExpiring(@NotNull Supplier<String> text, @NotNull Runnable action) {
    return create(text, (e, notification) -> {
      notification.expire();
      action.run();
    });
  }
}
