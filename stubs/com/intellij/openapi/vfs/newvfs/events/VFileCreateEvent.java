// Stand-in for the host platform's VFileCreateEvent: a child file or directory is created in a directory.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFileCreateEvent extends VFileEvent {
  private final VirtualFile myParent;
  private final String myChildName;
  private final boolean myDirectory;

  public VFileCreateEvent(Object requestor, @NotNull VirtualFile parent, @NotNull String childName, boolean isDirectory) {
    super(requestor);
    myParent = parent;
    myChildName = childName;
    myDirectory = isDirectory;
  }

  public @NotNull VirtualFile getParent() {
    return myParent;
  }

  public @NotNull String getChildName() {
    return myChildName;
  }

  public boolean isDirectory() {
    return myDirectory;
  }

  // the created file, once it is there
  @Override
  public @Nullable VirtualFile getFile() {
    return myParent.findChild(myChildName);
  }
}
