// Stand-in for the host platform's CoreLocalFileSystem: the local file system used without the IDE's VFS.
package com.intellij.openapi.vfs.local;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public abstract class CoreLocalFileSystem extends VirtualFileSystem {
  public @Nullable VirtualFile findFileByIoFile(@NotNull File file) {
    return findFileByPath(file.getAbsolutePath());
  }
}
