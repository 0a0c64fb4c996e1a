package com.intellij.plugins.watcher.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.plugins.watcher.BackgroundTaskBundle;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the inspections that show what file watchers reported.
 */
public abstract class TaskInspectionBase extends LocalInspectionTool {
  @Override
  public @NotNull String getGroupDisplayName() {
    return BackgroundTaskBundle.message("settings.name");
  }
}
