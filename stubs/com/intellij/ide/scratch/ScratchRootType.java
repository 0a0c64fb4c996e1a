// Stand-in for the host platform's ScratchRootType: the root of scratch files, a folder under the host's config folder.
package com.intellij.ide.scratch;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public final class ScratchRootType extends RootType {
  private static final ScratchRootType INSTANCE = new ScratchRootType();

  private ScratchRootType() {
    super("scratches");
  }

  public static @NotNull ScratchRootType getInstance() {
    return INSTANCE;
  }

  /** Whether the file lies in the scratches folder. */
  public boolean containsFile(@Nullable VirtualFile file) {
    if (file == null || !file.isInLocalFileSystem()) return false;
    return Path.of(file.getPath()).startsWith(Path.of(ScratchFileService.getInstance().getRootPath(this)));
  }
}
