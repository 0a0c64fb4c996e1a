// Stand-in for the host platform's FileTypeIndex: the files of a type; the stand-in walks the open projects' folders instead of an index.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class FileTypeIndex {
  private FileTypeIndex() {
  }

  public static boolean containsFileOfType(@NotNull FileType fileType, @NotNull GlobalSearchScope scope) {
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      VirtualFile baseDir = project.getBaseDir();
      if (baseDir != null && contains(baseDir, fileType, scope)) return true;
    }
    return false;
  }

  private static boolean contains(VirtualFile dir, FileType fileType, GlobalSearchScope scope) {
    VirtualFile[] children = dir.getChildren();
    if (children == null) return false;
    for (VirtualFile child : children) {
      if (child.isDirectory() ? contains(child, fileType, scope) : child.getFileType() == fileType && scope.contains(child)) return true;
    }
    return false;
  }
}
