package com.intellij.lang.javascript.service;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/**
 * The file a language service highlights and the documents it must be told about first.
 */
public class JSFileHighlightingInfo {
  public final @NotNull VirtualFile file;
  public final @NotNull JSLanguageServiceUpdateContext updateContext;

  public JSFileHighlightingInfo(@NotNull VirtualFile file, @NotNull JSLanguageServiceUpdateContext updateContext) {
    this.file = file;
    this.updateContext = updateContext;
  }
}
