/*
 * Pairs a source file with the output files a watcher generates from it. Each output file is first
 * known only by its URL and gets its VirtualFile later through setFile.
 */
package com.intellij.plugins.watcher.util;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source file and the output files a watcher generates from it, by URL until they are found.
 */
public final class WatchedFile {
  private final VirtualFile mySourceFile;
  /**
   * getGeneratedFiles returns this list itself, not a copy.
   */
  private final List<GeneratedFile> myGeneratedFiles = new ArrayList<>();

  public WatchedFile(@NotNull VirtualFile sourceFile) {
    mySourceFile = sourceFile;
  }

  public @NotNull VirtualFile getSourceFile() {
    return mySourceFile;
  }

  public void addUrl(@NotNull String url) {
    // Duplicates are not checked, so adding the same URL twice gives two entries.
    myGeneratedFiles.add(new GeneratedFile(url));
  }

  public @NotNull List<GeneratedFile> getGeneratedFiles() {
    return myGeneratedFiles;
  }

  public static final class GeneratedFile {
    private final String myUrl;
    /**
     * Volatile, so a file set on one thread is seen by reads on other threads. It stays null until
     * setFile is called.
     */
    private volatile VirtualFile myFile;

    GeneratedFile(@NotNull String url) {
      myUrl = url;
    }

    public @NotNull String getUrl() {
      return myUrl;
    }

    public @Nullable VirtualFile getFile() {
      return myFile;
    }

    public void setFile(@Nullable VirtualFile file) {
      myFile = file;
    }
  }
}
