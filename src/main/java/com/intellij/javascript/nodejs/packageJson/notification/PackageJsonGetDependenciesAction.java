/*
 * A notification action bound to one package.json and one notification. Clicking it expires that
 * notification and then starts the install through
 * InstallNodeLocalDependenciesAction.runAndShowConsole, which shows its output in a console.
 */
package com.intellij.javascript.nodejs.packageJson.notification;

import com.intellij.javascript.nodejs.npm.InstallNodeLocalDependenciesAction;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * The notification's action for one package.json: installs its dependencies with the project's package manager.
 */
final class PackageJsonGetDependenciesAction extends NotificationAction {
  private final Project myProject;
  private final VirtualFile myPackageJson;
  /**
   * The notification is fixed at construction, so the one this action was built for is expired,
   * whichever notification actionPerformed is handed.
   */
  private final Notification myNotification;

  PackageJsonGetDependenciesAction(@NotNull Project project, @NotNull VirtualFile packageJson, @NotNull Notification notification) {
    super(JavaScriptBundle.messagePointer("package_json.install_dependencies.action.text"));
    myProject = project;
    myPackageJson = packageJson;
    myNotification = notification;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
    // The notification is expired before the install starts, so it is no longer offered while the
    // install runs.
    myNotification.expire();
    InstallNodeLocalDependenciesAction.runAndShowConsole(myProject, myPackageJson);
  }
}
