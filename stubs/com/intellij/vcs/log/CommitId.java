// Stand-in for the version control log's CommitId: a commit's hash in its repository root.
package com.intellij.vcs.log;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class CommitId {
  private final Hash myHash;
  private final VirtualFile myRoot;

  public CommitId(@NotNull Hash hash, @NotNull VirtualFile root) {
    myHash = hash;
    myRoot = root;
  }

  public @NotNull Hash getHash() {
    return myHash;
  }

  public @NotNull VirtualFile getRoot() {
    return myRoot;
  }
}
