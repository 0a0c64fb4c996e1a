// Stand-in for the host platform's VFileEvent: one change to the virtual file system, about one file.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class VFileEvent {
  private final Object myRequestor;

  protected VFileEvent(@Nullable Object requestor) {
    myRequestor = requestor;
  }

  public @Nullable Object getRequestor() {
    return myRequestor;
  }

  public abstract @Nullable VirtualFile getFile();

  /** Whether a refresh found the change on disk; the stand-in tells only changes written through the VFS, none by refresh. */
  public boolean isFromRefresh() {
    return false;
  }

  /** The path of the changed file, as it was before the change. */
  public @NotNull String getPath() {
    VirtualFile file = getFile();
    return file != null ? file.getPath() : "";
  }
}
