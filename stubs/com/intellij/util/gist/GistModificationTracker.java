// Stand-in for the host platform's GistModificationTracker: counts the changes of a file that its gists are computed from.
package com.intellij.util.gist;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class GistModificationTracker implements ModificationTracker {
  private final VirtualFile myFile;

  public GistModificationTracker(@NotNull VirtualFile file) {
    myFile = file;
  }

  @Override
  public long getModificationCount() {
    return myFile.getModificationCount();
  }
}
