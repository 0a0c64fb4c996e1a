// Stand-in for the host platform's VirtualFileEvent: the file a change is about, and whether it comes from saving a document.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

public class VirtualFileEvent extends java.util.EventObject {
  private final VirtualFile myFile;
  private final boolean myFromSave;

  public VirtualFileEvent(Object requestor, @NotNull VirtualFile file, boolean fromSave) {
    super(requestor == null ? file : requestor);
    myFile = file;
    myFromSave = fromSave;
  }

  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  public boolean isFromSave() {
    return myFromSave;
  }
}
