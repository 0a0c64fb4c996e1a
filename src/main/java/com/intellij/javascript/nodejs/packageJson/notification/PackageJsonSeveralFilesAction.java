/*
 * A notification action bound to a list of package.json files and one notification. Clicking it
 * expires the notification and passes the whole list to
 * InstallNodeLocalDependenciesAction.runAndShowConsole in a single call.
 */
package com.intellij.javascript.nodejs.packageJson.notification;

import com.intellij.javascript.nodejs.npm.InstallNodeLocalDependenciesAction;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The notification's action for several package.json files: installs the dependencies of each, one after another.
 */
final class PackageJsonSeveralFilesAction extends NotificationAction {
  private final Project myProject;
  private final List<VirtualFile> myPackageJsonFiles;
  private final Notification myNotification;

  PackageJsonSeveralFilesAction(@NotNull Project project, @NotNull List<VirtualFile> packageJsonFiles, @NotNull Notification notification) {
    super(JavaScriptBundle.messagePointer("package_json.install_dependencies_multiple.action.text"));
    myProject = project;
    // List.copyOf takes an immutable snapshot, so later changes to the caller's list do not alter
    // what gets installed. It throws NullPointerException if the list holds a null element.
    myPackageJsonFiles = List.copyOf(packageJsonFiles);
    myNotification = notification;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
    // As with the single-file action, the notification goes away before the install starts.
    myNotification.expire();
    InstallNodeLocalDependenciesAction.runAndShowConsole(myProject, myPackageJsonFiles);
  }
}
