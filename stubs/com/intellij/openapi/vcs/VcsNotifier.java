// Stand-in for the version control plug-in's VcsNotifier: the notification groups of version control messages.
package com.intellij.openapi.vcs;

import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;

public final class VcsNotifier {
  public static final NotificationGroup STANDARD_NOTIFICATION = new NotificationGroup("Vcs Messages", NotificationDisplayType.BALLOON);

  private VcsNotifier() {
  }
}
