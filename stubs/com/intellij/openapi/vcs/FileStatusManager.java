// Stand-in for the version control plug-in's FileStatusManager: no version control runs here, so every file is unchanged.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class FileStatusManager {
  private static final FileStatusManager INSTANCE = new FileStatusManager();

  public static FileStatusManager getInstance(Project project) {
    return INSTANCE;
  }

  public FileStatus getStatus(VirtualFile file) {
    return FileStatus.NOT_CHANGED;
  }
}
