// Stand-in for the built-in web server's PathInfo: the file a served path stands for, as a local path and a virtual file.
package org.jetbrains.builtInWebServer;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public final class PathInfo {
  private final Path myIoFile;
  private final VirtualFile myFile;

  public PathInfo(@Nullable Path ioFile, @Nullable VirtualFile file) {
    myIoFile = ioFile;
    myFile = file;
  }

  public @Nullable Path getIoFile() {
    return myIoFile != null ? myIoFile : myFile == null ? null : myFile.toNioPath();
  }

  public @Nullable VirtualFile getFile() {
    return myFile;
  }
}
