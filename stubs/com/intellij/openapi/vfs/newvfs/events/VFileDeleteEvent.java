// Stand-in for the host platform's VFileDeleteEvent: a file is deleted.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class VFileDeleteEvent extends VFileEvent {
  private final VirtualFile myFile;

  public VFileDeleteEvent(Object requestor, @NotNull VirtualFile file) {
    super(requestor);
    myFile = file;
  }

  @Override
  public @NotNull VirtualFile getFile() {
    return myFile;
  }
}
