// Stand-in for the host platform's FilenameIndex: files of a given name, found by walking the project's content roots.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class FilenameIndex {
  public static final com.intellij.util.indexing.ID<String, Void> NAME = com.intellij.util.indexing.ID.create("FilenameIndex");

  private FilenameIndex() {
  }

  /**
   * Unlike the platform, which looks names up in an index, this stub walks the project's content
   * roots on each call. Files the scope holds outside those roots, such as library files, are
   * never found.
   */
  public static PsiFile @NotNull [] getFilesByName(@NotNull Project project, @NotNull String name, @NotNull GlobalSearchScope scope) {
    List<PsiFile> result = new ArrayList<>();
    for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) {
      collect(root, name, scope, PsiManager.getInstance(project), result);
    }
    return result.toArray(PsiFile.EMPTY_ARRAY);
  }

  private static void collect(VirtualFile file, String name, GlobalSearchScope scope, PsiManager psiManager, List<PsiFile> result) {
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) {
        collect(child, name, scope, psiManager, result);
      }
    }
    else if (file.getName().equals(name) && scope.contains(file)) {
      PsiFile psiFile = psiManager.findFile(file);
      if (psiFile != null) result.add(psiFile);
    }
  }

  public static @NotNull java.util.Collection<VirtualFile> getVirtualFilesByName(@NotNull String name, @NotNull GlobalSearchScope scope) {
    Project project = scope.getProject();
    List<VirtualFile> result = new ArrayList<>();
    if (project == null) return result;
    for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) {
      collectFiles(root, name, scope, result);
    }
    return result;
  }

  private static void collectFiles(VirtualFile file, String name, GlobalSearchScope scope, List<VirtualFile> result) {
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) {
        collectFiles(child, name, scope, result);
      }
    }
    else if (file.getName().equals(name) && scope.contains(file)) {
      result.add(file);
    }
  }

  public static @NotNull java.util.Collection<VirtualFile> getAllFilesByExt(@NotNull Project project, @NotNull String ext, @NotNull GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) {
      collectByExt(root, ext, scope, result);
    }
    return result;
  }

  private static void collectByExt(VirtualFile file, String ext, GlobalSearchScope scope, List<VirtualFile> result) {
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) {
        collectByExt(child, ext, scope, result);
      }
    }
    else if (ext.equals(file.getExtension()) && scope.contains(file)) {
      result.add(file);
    }
  }
}
