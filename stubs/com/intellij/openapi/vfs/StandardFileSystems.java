// Stand-in for the host platform's StandardFileSystems: the protocol names of the built-in file systems.
package com.intellij.openapi.vfs;

public final class StandardFileSystems {
  public static final String FILE_PROTOCOL = LocalFileSystem.PROTOCOL;

  private StandardFileSystems() {
  }
}
