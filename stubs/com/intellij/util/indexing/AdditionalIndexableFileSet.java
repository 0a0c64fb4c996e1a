// Stand-in for the host platform's AdditionalIndexableFileSet: the files the host indexes besides the project's content
// and libraries, those under the roots that indexable-set contributors give; this stand-in host has no such contributors.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class AdditionalIndexableFileSet {
  private final List<VirtualFile> myRoots;

  public AdditionalIndexableFileSet(@Nullable Project project) {
    myRoots = List.of();
  }

  /** Whether the file lies under one of the additional roots. */
  public boolean isInSet(@NotNull VirtualFile file) {
    for (VirtualFile root : myRoots) {
      if (VfsUtilCore.isAncestor(root, file, false)) return true;
    }
    return false;
  }
}
