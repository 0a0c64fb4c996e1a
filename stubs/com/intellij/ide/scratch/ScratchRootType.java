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

  /** The scratch file of that name, found or created as the option says. */
  public VirtualFile findFile(@Nullable com.intellij.openapi.project.Project project, @NotNull String pathName,
                             @NotNull ScratchFileService.Option option) throws java.io.IOException {
    return ScratchFileService.getInstance().findFile(this, pathName, option);
  }

  /** Whether the file lies in the scratches folder. */
  public boolean containsFile(@Nullable VirtualFile file) {
    if (file == null || !file.isInLocalFileSystem()) return false;
    return Path.of(file.getPath()).startsWith(Path.of(ScratchFileService.getInstance().getRootPath(this)));
  }

  /** A new scratch file of that name (a free one if taken) holding the text; null when it cannot be written. */
  public @Nullable VirtualFile createScratchFile(@Nullable com.intellij.openapi.project.Project project, @NotNull String fileName,
                                                 @Nullable com.intellij.lang.Language language, @NotNull String text) {
    try {
      VirtualFile file = ScratchFileService.getInstance().findFile(this, fileName, ScratchFileService.Option.create_new_always);
      if (file != null) file.setBinaryContent(text.getBytes(file.getCharset()));
      return file;
    }
    catch (java.io.IOException e) {
      return null;
    }
  }
}
