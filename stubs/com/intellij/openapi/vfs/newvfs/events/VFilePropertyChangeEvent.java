// Stand-in for the host platform's VFilePropertyChangeEvent: a change of a file's property (name, writability, ...), not of its content.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class VFilePropertyChangeEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final String myPropertyName;

  public VFilePropertyChangeEvent(Object requestor, @NotNull VirtualFile file, @NotNull String propertyName) {
    super(requestor);
    myFile = file;
    myPropertyName = propertyName;
  }

  @Override
  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  public @NotNull String getPropertyName() {
    return myPropertyName;
  }
}
