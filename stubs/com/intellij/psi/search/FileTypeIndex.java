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

  /** The files of the type in the open projects' folders that the scope holds. */
  public static @NotNull java.util.Collection<VirtualFile> getFiles(@NotNull FileType fileType, @NotNull GlobalSearchScope scope) {
    java.util.Set<VirtualFile> files = new java.util.LinkedHashSet<>();
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      VirtualFile baseDir = project.getBaseDir();
      if (baseDir != null) collect(baseDir, fileType, scope, files);
    }
    return files;
  }

  /** Hands the files of the type in the open projects' folders that the scope holds to the processor, until it returns false. */
  public static boolean processFiles(@NotNull FileType fileType, @NotNull com.intellij.util.Processor<? super VirtualFile> processor, @NotNull GlobalSearchScope scope) {
    for (VirtualFile file : getFiles(fileType, scope)) {
      if (!processor.process(file)) return false;
    }
    return true;
  }

  private static void collect(VirtualFile dir, FileType fileType, GlobalSearchScope scope, java.util.Collection<VirtualFile> files) {
    VirtualFile[] children = dir.getChildren();
    if (children == null) return;
    for (VirtualFile child : children) {
      if (child.isDirectory()) collect(child, fileType, scope, files);
      else if (child.getFileType() == fileType && scope.contains(child)) files.add(child);
    }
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
