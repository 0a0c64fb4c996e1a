// Stand-in for the host platform's VFileCopyEvent: a file is copied into a directory under a new name.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFileCopyEvent extends VFileEvent {
  private final VirtualFile myNewParent;
  private final String myNewChildName;

  public VFileCopyEvent(Object requestor, @NotNull VirtualFile newParent, @NotNull String newChildName) {
    super(requestor);
    myNewParent = newParent;
    myNewChildName = newChildName;
  }

  public @NotNull VirtualFile getNewParent() {
    return myNewParent;
  }

  public @NotNull String getNewChildName() {
    return myNewChildName;
  }

  // the copy, once it is there
  @Override
  public @Nullable VirtualFile getFile() {
    return myNewParent.findChild(myNewChildName);
  }
}
