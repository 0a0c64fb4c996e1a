// Stand-in for the host platform's FileProblem: a Problems view entry at a line and column of a file.
package com.intellij.analysis.problemsView;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public interface FileProblem extends Problem {
  @NotNull VirtualFile getFile();

  int getLine();

  int getColumn();
}
