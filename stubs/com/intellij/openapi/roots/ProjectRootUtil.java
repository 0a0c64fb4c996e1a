// Stand-in for the host platform's ProjectRootUtil: maps a file reached through a symlink to the same file in project content.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Files;
import java.nio.file.Path;

public final class ProjectRootUtil {
  private ProjectRootUtil() {
  }

  /** The file itself when it lies in content; else the content file with the same real path, if any; else the file. */
  public static @NotNull VirtualFile findSymlinkedFileInContent(@NotNull Project project, @NotNull VirtualFile file) {
    if (ProjectRootManager.getInstance(project).getFileIndex().isInContent(file)) return file;
    String basePath = project.getBasePath();
    if (basePath == null) return file;
    try {
      Path real = Path.of(file.getPath()).toRealPath();
      Path base = Path.of(basePath).toRealPath();
      if (real.startsWith(base)) {
        VirtualFile inContent = LocalFileSystem.getInstance().findFileByPath(Path.of(basePath).resolve(base.relativize(real)).toString());
        if (inContent != null) return inContent;
      }
    }
    catch (Exception ignored) {
    }
    return file;
  }
}
