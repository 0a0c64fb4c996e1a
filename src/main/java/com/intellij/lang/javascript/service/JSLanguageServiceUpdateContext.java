/*
 * Holds three maps given by the caller without copying them, and each getter returns the same
 * instance, so a change made through either side shows on the other.
 */
package com.intellij.lang.javascript.service;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A snapshot of the documents a language service must be told about: unsaved ones, open ones, and
 * the stamp of each.
 */
public final class JSLanguageServiceUpdateContext {
  private final @NotNull Map<VirtualFile, Document> myUnsavedContents;
  private final @NotNull Map<VirtualFile, Document> myOpenContents;
  private final @NotNull Map<VirtualFile, Long> myTimestamps;

  /**
   * Nothing ties the maps together: a file may be in both the unsaved and the open contents, or in
   * neither while still having a stamp. A lookup in the timestamps can therefore return null.
   */
  public JSLanguageServiceUpdateContext(@NotNull Map<VirtualFile, Document> unsavedContents,
                                        @NotNull Map<VirtualFile, Document> openContents,
                                        @NotNull Map<VirtualFile, Long> timestamps) {
    myUnsavedContents = unsavedContents;
    myOpenContents = openContents;
    myTimestamps = timestamps;
  }

  public @NotNull Map<VirtualFile, Document> getUnsavedContents() {
    return myUnsavedContents;
  }

  public @NotNull Map<VirtualFile, Document> getOpenContents() {
    return myOpenContents;
  }

  public @NotNull Map<VirtualFile, Long> getTimestamps() {
    return myTimestamps;
  }
}
