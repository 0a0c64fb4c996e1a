// Stand-in for the host platform's DownloadableFileDescription: one file of a set to download, by its URL.
package com.intellij.util.download;

import org.jetbrains.annotations.NotNull;

public interface DownloadableFileDescription {
  @NotNull String getDownloadUrl();
}
