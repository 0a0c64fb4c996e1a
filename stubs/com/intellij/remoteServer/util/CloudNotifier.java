// Stand-in for the remote-servers API's CloudNotifier: shows a balloon of one notification group.
package com.intellij.remoteServer.util;

import com.intellij.notification.Notification;
import com.intellij.openapi.ui.MessageType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows each message as an untitled notification of the group; a null message gives empty text.
 */
public class CloudNotifier {
  private final String myNotificationDisplayId;

  public CloudNotifier(@NotNull String notificationDisplayId) {
    myNotificationDisplayId = notificationDisplayId;
  }

  public void showMessage(@Nullable String message, @NotNull MessageType messageType) {
    new Notification(myNotificationDisplayId, "", message == null ? "" : message, messageType.toNotificationType()).notify(null);
  }
}
