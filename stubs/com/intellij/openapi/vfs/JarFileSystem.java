// Stand-in for the host platform's JarFileSystem: the file system of files inside jar archives (only its protocol is used here).
package com.intellij.openapi.vfs;

public abstract class JarFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "jar";

  private static final JarFileSystem ourInstance = new JarFileSystem() {
    @Override
    public @org.jetbrains.annotations.NotNull String getProtocol() {
      return PROTOCOL;
    }

    // no archive is opened here: a path inside a jar finds no file
    @Override
    public @org.jetbrains.annotations.Nullable VirtualFile findFileByPath(@org.jetbrains.annotations.NotNull String path) {
      return null;
    }
  };

  public static JarFileSystem getInstance() {
    return ourInstance;
  }

  /** The archive file that holds the given entry; no archive is opened here, so there is none. */
  public @org.jetbrains.annotations.Nullable VirtualFile getLocalByEntry(@org.jetbrains.annotations.NotNull VirtualFile entry) {
    return null;
  }
}
