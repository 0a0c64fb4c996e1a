// Stand-in for the host platform's ArchiveFileSystem: a file system of the entries of archives (jar, zip); finds the archive root of an entry.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ArchiveFileSystem extends VirtualFileSystem {
  public @Nullable VirtualFile getRootByEntry(@NotNull VirtualFile entry) {
    VirtualFile root = entry;
    while (root.getParent() != null) root = root.getParent();
    return root;
  }
}
