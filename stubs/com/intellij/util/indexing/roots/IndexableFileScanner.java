// Stand-in for the host platform's IndexableFileScanner extension: visits the files that indexing scans, one session a scan.
package com.intellij.util.indexing.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.roots.kind.IndexableSetOrigin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IndexableFileScanner {
  @NotNull ScanSession startSession(@NotNull Project project);

  @FunctionalInterface
  interface ScanSession {
    /** The visitor for the files of one origin, or null to skip them. */
    @Nullable IndexableFileVisitor createVisitor(@NotNull IndexableSetOrigin indexableSetOrigin);
  }

  @FunctionalInterface
  interface IndexableFileVisitor {
    void visitFile(@NotNull VirtualFile fileOrDir);
  }
}
