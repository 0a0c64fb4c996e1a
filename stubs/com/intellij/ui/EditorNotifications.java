// Stand-in for the host platform's EditorNotifications: recomputes the banners of a project's open editors. The stand-in
// host shows no editor tabs, so there is nothing to recompute.
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class EditorNotifications {
  private static final Key<EditorNotifications> KEY = Key.create("EditorNotifications");
  private final Project myProject;

  public EditorNotifications(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull EditorNotifications getInstance(@NotNull Project project) {
    synchronized (EditorNotifications.class) {
      EditorNotifications notifications = project.getUserData(KEY);
      if (notifications == null) project.putUserData(KEY, notifications = new EditorNotifications(project));
      return notifications;
    }
  }

  public void updateAllNotifications() {
  }

  public void updateNotifications(@NotNull VirtualFile file) {
  }
}
