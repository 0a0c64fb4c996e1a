package com.intellij.lang.javascript.service.protocol;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps local paths to the paths a service running elsewhere (a remote interpreter) knows the files by.
 */
public interface JSLanguageServiceRemoteHelper {
  @Nullable String getFilePath(@NotNull VirtualFile file);

  @NotNull String getFilePath(@NotNull String path);
}
