// Stand-in for the host platform's NotificationGroup: an id that notifications are created under.
package com.intellij.notification;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An id that is not declared as a notification group still gives a balloon group from
 * findRegisteredGroup here, because this stub's manager makes one for any id, whereas the platform
 * returns null for an unregistered id.
 */
public class NotificationGroup {
  private final @NotNull String myDisplayId;
  private final @NotNull NotificationDisplayType myDisplayType;

  public NotificationGroup(@NotNull String displayId, @NotNull NotificationDisplayType defaultDisplayType) {
    myDisplayId = displayId;
    myDisplayType = defaultDisplayType;
  }

  /** The event log is not kept here, so whether the group's notifications go there by default changes nothing. */
  public NotificationGroup(@NotNull String displayId, @NotNull NotificationDisplayType defaultDisplayType, boolean logByDefault) {
    this(displayId, defaultDisplayType);
  }

  public @NotNull String getDisplayId() {
    return myDisplayId;
  }

  public @NotNull NotificationDisplayType getDisplayType() {
    return myDisplayType;
  }

  public @NotNull Notification createNotification(@NotNull String content, @NotNull com.intellij.openapi.ui.MessageType type) {
    return createNotification(content, type.toNotificationType());
  }

  public @NotNull Notification createNotification(@NotNull String content, @NotNull NotificationType type) {
    return new Notification(myDisplayId, content, type);
  }

  public @NotNull Notification createNotification(@NotNull String title, @NotNull String content, @NotNull NotificationType type) {
    return new Notification(myDisplayId, title, content, type);
  }

  public @NotNull Notification createNotification(@NotNull String title, @NotNull String content, @NotNull NotificationType type,
                                                  @Nullable NotificationListener listener) {
    return new Notification(myDisplayId, title, content, type).setListener(listener);
  }

  public @NotNull Notification createNotification(@NotNull NotificationType type) {
    return new Notification(myDisplayId, "", type);
  }

  public @NotNull Notification createNotification() {
    return createNotification(NotificationType.INFORMATION);
  }

  public static @Nullable NotificationGroup findRegisteredGroup(@NotNull String displayId) {
    return NotificationGroupManager.getInstance().getNotificationGroup(displayId);
  }

  public @NotNull Notification notify(@NotNull String content, @Nullable Project project) {
    Notification notification = createNotification(content, NotificationType.INFORMATION);
    notification.notify(project);
    return notification;
  }
}
