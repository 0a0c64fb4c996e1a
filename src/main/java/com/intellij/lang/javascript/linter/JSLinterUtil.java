package com.intellij.lang.javascript.linter;

import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;

/**
 * What the JavaScript linters share.
 */
public final class JSLinterUtil {
  /**
   * The notifications of the linters (a linter turned on or off by detection).
   */
  public static final NotificationGroup NOTIFICATION_GROUP = NotificationGroupManager.getInstance().getNotificationGroup("JavaScript Linters");

  private JSLinterUtil() {
  }
}
