/*
 * Shows HTTP client warnings and errors as balloon notifications through the "HTTP Client"
 * notification group, which is looked up once when the class loads. The two methods differ only in
 * notification type, and the project, which may be null, is passed straight to notify.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestNotifications {
  private static final NotificationGroup NOTIFICATION_GROUP = NotificationGroupManager.getInstance().getNotificationGroup("HTTP Client");

  public static void showWarningBalloon(@Nullable Project project,
                                        @NotNull @NlsContexts.NotificationTitle String title,
                                        @NotNull @NlsContexts.NotificationContent String text) {
    NOTIFICATION_GROUP.createNotification(title, text, NotificationType.WARNING)
      .notify(project);
  }

  public static void showErrorBalloon(@Nullable Project project,
                                      @NotNull @NlsContexts.NotificationTitle String title,
                                      @NotNull @NlsContexts.NotificationContent String text) {
    NOTIFICATION_GROUP.createNotification(title, text, NotificationType.ERROR)
      .notify(project);
  }
}
