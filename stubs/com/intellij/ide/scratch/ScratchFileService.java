// Stand-in for the host platform's ScratchFileService: finds and creates files in the scratch roots, each a folder under the host's config folder.
package com.intellij.ide.scratch;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ScratchFileService {
  private static final ScratchFileService INSTANCE = new ScratchFileService();

  public enum Option {existing_only, create_if_missing, create_new_always}

  public static @NotNull ScratchFileService getInstance() {
    return INSTANCE;
  }

  public @NotNull String getRootPath(@NotNull RootType rootType) {
    return Paths.get(PathManager.getConfigPath(), rootType.getId()).toString();
  }

  public @Nullable VirtualFile findFile(@NotNull RootType rootType, @NotNull String pathName, @NotNull Option option) throws IOException {
    Path path = Paths.get(getRootPath(rootType), pathName);
    if (option == Option.create_new_always) {
      // as in the host, a new file of a free name: "name.ext", then "name_1.ext", "name_2.ext", ...
      String name = path.getFileName().toString();
      int dot = name.lastIndexOf('.');
      for (int i = 1; Files.exists(path); i++) {
        path = path.resolveSibling(dot > 0 ? name.substring(0, dot) + "_" + i + name.substring(dot) : name + "_" + i);
      }
    }
    if (option == Option.create_new_always || (option == Option.create_if_missing && !Files.exists(path))) {
      Files.createDirectories(path.getParent());
      Files.write(path, new byte[0]);
    }
    return Files.exists(path) ? LocalFileSystem.getInstance().findFileByNioFile(path) : null;
  }
}
