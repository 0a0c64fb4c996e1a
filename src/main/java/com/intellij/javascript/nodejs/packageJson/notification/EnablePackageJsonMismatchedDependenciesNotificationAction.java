/*
 * A dumb-aware action, so it can run while indexes are being built. It hands the work to
 * PackageJsonUpdateNotifier, choosing between one file and all files from the event's context.
 */
package com.intellij.javascript.nodejs.packageJson.notification;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Turns the notification about not installed or mismatched dependencies back on: for the package.json in context,
 * or else for every dismissed one.
 */
public final class EnablePackageJsonMismatchedDependenciesNotificationAction extends DumbAwareAction {
  /**
   * The label is a supplier from JavaScriptBundle, so the message is resolved when the text is
   * needed rather than when the class loads.
   */
  static final Supplier<@Nls String> ACTION_NAME =
    JavaScriptBundle.messagePointer("action.EnablePackageJsonMismatchedDependenciesNotification.text");

  public EnablePackageJsonMismatchedDependenciesNotificationAction() {
    super(ACTION_NAME);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // With no project in the event there is no notifier to ask, so nothing happens.
    if (project == null) return;
    VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    PackageJsonUpdateNotifier notifier = PackageJsonUpdateNotifier.getInstance(project);
    // Any context file that is not a package.json turns the notification back on for every
    // package.json instead of for that file.
    if (PackageJsonUtil.isPackageJsonFile(file)) {
      notifier.enableNotificationForPackageJson(file);
    }
    else {
      notifier.enableNotificationForAllPackageJsonFiles();
    }
  }
}
