// Stand-in for the version control plug-in's VcsRoot: a folder mapped to a version control system.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VcsRoot {
  private final AbstractVcs myVcs;
  private final VirtualFile myPath;

  public VcsRoot(@Nullable AbstractVcs vcs, @NotNull VirtualFile path) {
    myVcs = vcs;
    myPath = path;
  }

  public @Nullable AbstractVcs getVcs() {
    return myVcs;
  }

  public @NotNull VirtualFile getPath() {
    return myPath;
  }
}
