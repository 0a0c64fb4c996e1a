// Stand-in for the host platform's VFilePropertyChangeEvent: a change of a file's property (name, writability, ...), not of its content.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class VFilePropertyChangeEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final String myPropertyName;
  private final Object myOldValue;
  private final Object myNewValue;

  public VFilePropertyChangeEvent(Object requestor, @NotNull VirtualFile file, @NotNull String propertyName) {
    this(requestor, file, propertyName, null, null);
  }

  /**
   * The platform checks that the old and new values fit the property; this stub stores any values,
   * null included, unchecked.
   */
  public VFilePropertyChangeEvent(Object requestor, @NotNull VirtualFile file, @NotNull String propertyName, Object oldValue, Object newValue) {
    super(requestor);
    myFile = file;
    myPropertyName = propertyName;
    myOldValue = oldValue;
    myNewValue = newValue;
  }

  public Object getOldValue() {
    return myOldValue;
  }

  public Object getNewValue() {
    return myNewValue;
  }

  /** A change of the file's name. */
  public boolean isRename() {
    return VirtualFile.PROP_NAME.equals(myPropertyName);
  }

  @Override
  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  public @NotNull String getPropertyName() {
    return myPropertyName;
  }
}
