package com.intellij.httpClient.execution.common;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A response of any kind the client receives, as the console and handlers see it.
 */
public interface CommonClientResponse extends CommonClientResponsePropertyHolder {
  @NotNull CommonClientResponseBody getBody();

  @Nullable Long getExecutionTime();

  void setExecutionTime(@Nullable Long executionTime);

  default @NotNull String getStatusPresentation() {
    return "";
  }

  default @NotNull String getPresentationHeader() {
    return "";
  }

  default @NotNull String getPresentationFooter() {
    return "";
  }

  default @Nullable FileType suggestFileTypeForPresentation() {
    return null;
  }
}
