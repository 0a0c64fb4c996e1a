package com.intellij.httpClient.http.request.notification;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A section of the What's New sample file: its heading, its requests, and the files written beside
 * it that those requests use.
 */
public interface HttpClientWhatsNewContentProvider {
  @NotNull String getHeading();

  @NotNull String getContent();

  @NotNull List<AdditionalFile> getAdditionalFiles();

  /**
   * A file written at [subPath] under the sample's folder.
   */
  final class AdditionalFile {
    private final String mySubPath;
    private final String myContent;

    public AdditionalFile(@NotNull String subPath, @NotNull String content) {
      mySubPath = subPath;
      myContent = content;
    }

    public @NotNull String getSubPath() {
      return mySubPath;
    }

    public @NotNull String getContent() {
      return myContent;
    }
  }
}
