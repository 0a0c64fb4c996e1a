// Stand-in for the host platform's NotificationType: how serious a notification is.
package com.intellij.notification;

public enum NotificationType {
  IDE_UPDATE, INFORMATION, WARNING, ERROR
}
