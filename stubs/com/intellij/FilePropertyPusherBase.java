// Stand-in for the host platform's FilePropertyPusherBase: stores the pushed value in the key's file attribute and reports a change.
package com.intellij;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.impl.FilePropertyPusher;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public abstract class FilePropertyPusherBase<T> implements FilePropertyPusher<T> {
  @Override
  public void persistAttribute(@NotNull Project project, @NotNull VirtualFile fileOrDir, @NotNull T value) throws IOException {
    if (getFilePropertyKey().setPersistentValue(fileOrDir, value)) {
      propertyChanged(project, fileOrDir, value);
    }
  }

  public abstract void propertyChanged(@NotNull Project project, @NotNull VirtualFile fileOrDir, @NotNull T actualProperty);
}
