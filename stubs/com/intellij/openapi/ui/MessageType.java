// Stand-in for the host platform's MessageType: the kind of a balloon or notification message.
package com.intellij.openapi.ui;

import com.intellij.notification.NotificationType;
import org.jetbrains.annotations.NotNull;

public final class MessageType {
  public static final MessageType ERROR = new MessageType(NotificationType.ERROR);
  public static final MessageType INFO = new MessageType(NotificationType.INFORMATION);
  public static final MessageType WARNING = new MessageType(NotificationType.WARNING);

  private final NotificationType myNotificationType;

  private MessageType(@NotNull NotificationType notificationType) {
    myNotificationType = notificationType;
  }

  public @NotNull NotificationType toNotificationType() {
    return myNotificationType;
  }
}
