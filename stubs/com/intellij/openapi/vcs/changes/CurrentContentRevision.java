// Stand-in for the host platform's CurrentContentRevision: the version of a file as it is now on disk.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class CurrentContentRevision implements ContentRevision {
  private final FilePath myFile;

  public CurrentContentRevision(@NotNull FilePath file) {
    myFile = file;
  }

  public @Nullable VirtualFile getVirtualFile() {
    return myFile.getVirtualFile();
  }

  @Override
  public @Nullable String getContent() throws VcsException {
    // Reads the disk as UTF-8, not the host's unsaved document text or the file's own encoding; a
    // missing file or a folder gives null.
    Path path = Path.of(myFile.getPath());
    if (!Files.isRegularFile(path)) return null;
    try {
      return Files.readString(path, StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new VcsException(e.getMessage());
    }
  }

  @Override
  public @NotNull FilePath getFile() {
    return myFile;
  }
}
