package com.intellij.plugins.watcher.config;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.model.TaskOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file watcher template that a plug-in contributes (a compiler, a linter, a formatter): the options it starts with and
 * the setup it does when the user picks it.
 */
public abstract class BackgroundTaskConsumer {
  public static final ExtensionPointName<BackgroundTaskConsumer> EP_NAME = new ExtensionPointName<>("com.intellij.fileWatcher.backgroundTaskConsumer");

  public abstract @NotNull TaskOptions getOptionsTemplate();

  /**
   * Fills in what only the project can tell, e.g. the path of a locally installed tool.
   */
  public void additionalConfiguration(@NotNull Project project, @Nullable VirtualFile file, @NotNull TaskOptions options) {
  }

  /**
   * Carries over what the user set the last time a watcher of this template was edited.
   */
  public void configureWithLastOptions(@NotNull TaskOptions options, @Nullable TaskOptions lastOptions) {
    if (lastOptions != null) {
      options.setProgram(lastOptions.getProgram());
    }
  }

  /**
   * The template that handles files of this type, or null.
   */
  public static @Nullable FileTypeBackgroundTaskConsumer findConsumerByFileType(@NotNull FileType fileType) {
    for (BackgroundTaskConsumer consumer : EP_NAME.getExtensionList()) {
      if (consumer instanceof FileTypeBackgroundTaskConsumer fileTypeConsumer && fileTypeConsumer.getFileType() == fileType) {
        return fileTypeConsumer;
      }
    }
    return null;
  }
}
