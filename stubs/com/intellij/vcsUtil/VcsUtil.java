// Stand-in for the version control plug-in's VcsUtil: version control helpers.
package com.intellij.vcsUtil;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vfs.VirtualFile;

public final class VcsUtil {
  private VcsUtil() {
  }

  public static AbstractVcs getVcsFor(Project project, VirtualFile file) {
    return ProjectLevelVcsManager.getInstance(project).getVcsFor(file);
  }

  /** The path (of a directory or a file) as a version control path; its file is looked up on disk when asked for. */
  public static com.intellij.openapi.vcs.FilePath getFilePath(String path, boolean isDirectory) {
    String systemIndependent = path.replace('\\', '/');
    return new com.intellij.openapi.vcs.FilePath() {
      @Override
      public String getPath() {
        return systemIndependent;
      }

      @Override
      public VirtualFile getVirtualFile() {
        return com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(systemIndependent);
      }

      @Override
      public boolean isDirectory() {
        return isDirectory;
      }

      @Override
      public String toString() {
        return systemIndependent;
      }
    };
  }

  /** The path the file had in the last commit: the path itself, as no change list here records a move. */
  public static com.intellij.openapi.vcs.FilePath getLastCommitPath(com.intellij.openapi.project.Project project, com.intellij.openapi.vcs.FilePath path) {
    return path;
  }
}
