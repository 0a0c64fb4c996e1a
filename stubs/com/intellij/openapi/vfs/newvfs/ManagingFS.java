// Stand-in for the host platform's ManagingFS: the file system manager, here only the local roots of the disk.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ManagingFS {
  private static final ManagingFS INSTANCE = new ManagingFS();

  public static @NotNull ManagingFS getInstance() {
    return INSTANCE;
  }

  /** The roots of the local disk, as the local file system finds them. */
  public VirtualFile @NotNull [] getLocalRoots() {
    List<VirtualFile> roots = new ArrayList<>();
    File[] files = File.listRoots();
    if (files != null) {
      for (File root : files) {
        VirtualFile file = LocalFileSystem.getInstance().findFileByPath(root.getPath());
        if (file != null) roots.add(file);
      }
    }
    return roots.toArray(VirtualFile.EMPTY_ARRAY);
  }

  /** The roots of every file system the manager knows: here the local disk's. */
  public VirtualFile @NotNull [] getRoots() {
    return getLocalRoots();
  }
}
