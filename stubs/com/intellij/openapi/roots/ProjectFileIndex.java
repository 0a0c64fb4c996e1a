// Stand-in for the host platform's ProjectFileIndex: answers whether a file lies under the project's content roots.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class ProjectFileIndex {
  private final Project myProject;

  ProjectFileIndex(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull ProjectFileIndex getInstance(@NotNull Project project) {
    return new ProjectFileIndex(project);
  }

  public boolean isInContent(@NotNull VirtualFile file) {
    for (VirtualFile root : ProjectRootManager.getInstance(myProject).getContentRoots()) {
      if (VfsUtilCore.isAncestor(root, file, false)) return true;
    }
    return false;
  }

  /** Whether the file belongs to the project: in its content or in a library. */
  public boolean isInProject(@NotNull VirtualFile file) {
    return isInContent(file) || isInLibrary(file);
  }

  /** Whether the file lies in a library: the stand-in's projects attach no libraries. */
  public boolean isInLibrary(@NotNull VirtualFile file) {
    return false;
  }

  /** Whether the file is source of a library: the stand-in's projects attach no libraries. */
  public boolean isInLibrarySource(@NotNull VirtualFile file) {
    return false;
  }

  /** The source root that holds the file: the content root, as content roots are the stand-in's only source roots. */
  public @org.jetbrains.annotations.Nullable VirtualFile getSourceRootForFile(@NotNull VirtualFile file) {
    return getContentRootForFile(file, false);
  }

  public @org.jetbrains.annotations.Nullable VirtualFile getContentRootForFile(@NotNull VirtualFile file) {
    return getContentRootForFile(file, true);
  }

  /** The content root that holds the file, or null. */
  public @org.jetbrains.annotations.Nullable VirtualFile getContentRootForFile(@NotNull VirtualFile file, boolean honorExclusion) {
    for (VirtualFile root : ProjectRootManager.getInstance(myProject).getContentRoots()) {
      if (VfsUtilCore.isAncestor(root, file, false)) return root;
    }
    return null;
  }

  /** The module of a file in the project's content, excluded folders honoured. */
  public @org.jetbrains.annotations.Nullable com.intellij.openapi.module.Module getModuleForFile(@NotNull VirtualFile file) {
    return getModuleForFile(file, true);
  }

  /** The module of a file in the project's content: the project's first module, as the stand-in's modules share the content roots. */
  public @org.jetbrains.annotations.Nullable com.intellij.openapi.module.Module getModuleForFile(@NotNull VirtualFile file, boolean honorExclusion) {
    if (!isInContent(file)) return null;
    com.intellij.openapi.module.Module[] modules = com.intellij.openapi.module.ModuleManager.getInstance(myProject).getModules();
    return modules.length == 0 ? null : modules[0];
  }

  /** Excluded folders are not modelled here: nothing is excluded. */
  public boolean isExcluded(@NotNull VirtualFile file) {
    return false;
  }

  /** Ignored file names are not modelled here: nothing is ignored. */
  public boolean isUnderIgnored(@NotNull VirtualFile file) {
    return false;
  }

  /**
   * Walks the directory and everything under it, parents before children; a ContentIteratorEx may skip a directory's
   * children or the rest of its parent. Returns false when the iterator stopped the walk.
   */
  public boolean iterateContentUnderDirectory(@NotNull VirtualFile dir, @NotNull ContentIterator processor) {
    return iterate(dir, processor) != com.intellij.util.containers.TreeNodeProcessingResult.STOP;
  }

  private static com.intellij.util.containers.TreeNodeProcessingResult iterate(@NotNull VirtualFile fileOrDir, @NotNull ContentIterator processor) {
    com.intellij.util.containers.TreeNodeProcessingResult result;
    if (processor instanceof ContentIteratorEx ex) {
      result = ex.processFileEx(fileOrDir);
    }
    else {
      result = processor.processFile(fileOrDir) ? com.intellij.util.containers.TreeNodeProcessingResult.CONTINUE
                                                : com.intellij.util.containers.TreeNodeProcessingResult.STOP;
    }
    if (result != com.intellij.util.containers.TreeNodeProcessingResult.CONTINUE || !fileOrDir.isDirectory()) {
      return result;
    }
    for (VirtualFile child : fileOrDir.getChildren()) {
      com.intellij.util.containers.TreeNodeProcessingResult childResult = iterate(child, processor);
      if (childResult == com.intellij.util.containers.TreeNodeProcessingResult.STOP) {
        return childResult;
      }
      if (childResult == com.intellij.util.containers.TreeNodeProcessingResult.SKIP_TO_PARENT) {
        break;
      }
    }
    return com.intellij.util.containers.TreeNodeProcessingResult.CONTINUE;
  }

  /** The dependencies (libraries, SDKs) of the project's modules that hold the file; no libraries are attached here. */
  public @NotNull java.util.List<OrderEntry> getOrderEntriesForFile(@NotNull VirtualFile file) {
    return java.util.List.of();
  }
}
