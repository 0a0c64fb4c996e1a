// Stand-in for the host platform's NewVirtualFile: a file of the persistent virtual file system (the stand-in's local files).
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class NewVirtualFile extends VirtualFile {
  public abstract void markDirtyRecursively();

  /** Looks the child up again on disk (the stand-in's files always read the disk). */
  public @org.jetbrains.annotations.Nullable VirtualFile refreshAndFindChild(@org.jetbrains.annotations.NotNull String name) {
    return findChild(name);
  }
}
