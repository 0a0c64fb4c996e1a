/*
 * Holds one project's file-change subscription. startIfNeeded subscribes to VFS changes at most
 * once. From then on, each batch of events that touches a Stylelint config file or a package.json
 * restarts the daemon, so open files get highlighted again.
 */
package com.intellij.lang.css.linter.stylelint.config;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.lang.css.linter.stylelint.StylelintUtil;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * Re-runs the highlighting of open files when a Stylelint config file or a package.json changes on disk, from the
 * first on-the-fly Stylelint run on.
 */
public final class StylelintConfigFileChangeTracker {
  private final Project myProject;
  private final AtomicBoolean myStarted = new AtomicBoolean();

  public StylelintConfigFileChangeTracker(@NotNull Project project) {
    myProject = project;
  }

  public void startIfNeeded() {
    // compareAndSet lets only the first call through, even when calls race; later calls return at
    // once.
    if (!myStarted.compareAndSet(false, true)) return;
    // The connection is tied to the project, so the listener goes away when the project is
    // disposed.
    myProject.getMessageBus().connect(myProject).subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
      @Override
      public void after(@NotNull List<? extends VFileEvent> events) {
        for (VFileEvent event : events) {
          VirtualFile file = event.getFile();
          if (StylelintUtil.isStylelintConfigFile(file) || PackageJsonUtil.isPackageJsonFile(file)) {
            DaemonCodeAnalyzer.getInstance(myProject).restart();
            // One restart covers the whole batch, so the remaining events are not checked.
            return;
          }
        }
      }
    });
  }
}
