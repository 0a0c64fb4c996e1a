package com.intellij.httpClient.execution.common;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.Nullable;

/**
 * What a response body should be saved and shown as: file type, extension and name, each if known.
 */
public interface CommonClientBodyFileHint {
  @Nullable FileType getFileTypeHint();

  @Nullable String getFileExtensionHint();

  @Nullable String getFileNameHint();
}
