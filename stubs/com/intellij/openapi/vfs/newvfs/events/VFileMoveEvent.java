// Stand-in for the host platform's VFileMoveEvent: a file moves to another folder.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the moved file and its parent as read at construction, so the event must be built before
 * the move.
 */
public class VFileMoveEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final VirtualFile myOldParent;
  private final VirtualFile myNewParent;

  public VFileMoveEvent(Object requestor, @NotNull VirtualFile file, @NotNull VirtualFile newParent) {
    super(requestor);
    myFile = file;
    myOldParent = file.getParent();
    myNewParent = newParent;
  }

  @Override
  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  public @Nullable VirtualFile getOldParent() {
    return myOldParent;
  }

  public @NotNull VirtualFile getNewParent() {
    return myNewParent;
  }
}
