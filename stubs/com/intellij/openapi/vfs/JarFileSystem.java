// Stand-in for the host platform's JarFileSystem: the file system of files inside jar archives (only its protocol is used here).
package com.intellij.openapi.vfs;

public abstract class JarFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "jar";
}
