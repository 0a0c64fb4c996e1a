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

  /** The background of a balloon showing this kind of message. */
  public @NotNull java.awt.Color getPopupBackground() {
    return switch (myNotificationType) {
      case ERROR -> new java.awt.Color(0xF5E6E7);
      case WARNING -> new java.awt.Color(0xF5F0E6);
      default -> new java.awt.Color(0xE6EEF7);
    };
  }

  /** The border of a balloon showing this kind of message. */
  public @NotNull java.awt.Color getBorderColor() {
    return switch (myNotificationType) {
      case ERROR -> new java.awt.Color(0xE0A8A9);
      case WARNING -> new java.awt.Color(0xE0CE9F);
      default -> new java.awt.Color(0x99BBE0);
    };
  }
}
