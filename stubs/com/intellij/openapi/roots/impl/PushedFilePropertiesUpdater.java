// Stand-in for the host platform's PushedFilePropertiesUpdater: pushes the registered pushers' values onto the project's directories.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class PushedFilePropertiesUpdater {
  private static final Key<PushedFilePropertiesUpdater> KEY = Key.create("PushedFilePropertiesUpdater");

  public static synchronized @NotNull PushedFilePropertiesUpdater getInstance(@NotNull Project project) {
    PushedFilePropertiesUpdater updater = project.getUserData(KEY);
    if (updater == null) project.putUserData(KEY, updater = new PushedFilePropertiesUpdaterImpl(project));
    return updater;
  }

  /** Pushes the pushers' values onto every directory (and file, for pushers that take files) of the project's content. */
  public abstract void pushAll(FilePropertyPusher<?> @NotNull ... pushers);

  /** Stores on the file the value found for it: its own, else its nearest content parent's, else the module's, project's or default. */
  public abstract <T> void findAndUpdateValue(@NotNull VirtualFile fileOrDir, @NotNull FilePropertyPusher<T> pusher, T moduleValue);

  /** Reports the accepted files (a directory's children, or the file itself) as changed, to be indexed again. */
  public abstract void filePropertiesChanged(@NotNull VirtualFile fileOrDir, @NotNull Condition<? super VirtualFile> acceptFileCondition);
}
