/*
 * Turns off inspections for files that TaskUtils reports as generated. For any other file it
 * returns null and does not set a highlighting default.
 */
package com.intellij.plugins.watcher.highlighting;

import com.intellij.codeInsight.daemon.impl.analysis.DefaultHighlightingSettingProvider;
import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSetting;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.util.TaskUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FileWatcherHighlightingSettingProvider extends DefaultHighlightingSettingProvider {
  @Override
  public @Nullable FileHighlightingSetting getDefaultSetting(@NotNull Project project, @NotNull VirtualFile file) {
    // The isValid check comes first, so isGenerated is only called for files that are still valid.
    if (file.isValid() && TaskUtils.isGenerated(file)) {
      return FileHighlightingSetting.SKIP_INSPECTION;
    }
    else {
      return null;
    }
  }
}
