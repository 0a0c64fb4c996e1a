// Stand-in for the host platform's RemoteFileInfo: the download state of a remote file.
package com.intellij.openapi.vfs.impl.http;

import org.jetbrains.annotations.NotNull;

public class RemoteFileInfo {
  private volatile RemoteFileState myState = RemoteFileState.DOWNLOADING_NOT_STARTED;

  public @NotNull RemoteFileState getState() {
    return myState;
  }

  public void setState(@NotNull RemoteFileState state) {
    myState = state;
  }
}
