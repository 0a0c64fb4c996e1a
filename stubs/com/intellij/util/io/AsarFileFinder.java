// Stand-in for the host platform's AsarFileFinder: opens the asar archives script paths point into; files inside archives have no virtual file here.
package com.intellij.util.io;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AsarFileFinder {
  private final Map<String, AsarFileSystem> mySystems = new ConcurrentHashMap<>();

  /** The virtual file of a url inside an asar archive; archives are not mounted in the file system here, so none. */
  public @Nullable VirtualFile findFileIfAsar(@NotNull Url url, @NotNull Project project) {
    return null;
  }

  /** The opened archive at the path, null when it is no readable archive. */
  public @Nullable AsarFileSystem getAsarFs(@NotNull String path, @NotNull Project project) {
    AsarFileSystem system = mySystems.get(path);
    if (system != null) return system;
    Path archive = Path.of(path);
    if (!Files.isRegularFile(archive)) return null;
    try {
      system = new AsarFileSystem(archive);
    }
    catch (IOException | RuntimeException e) {
      return null;
    }
    mySystems.put(path, system);
    return system;
  }
}
