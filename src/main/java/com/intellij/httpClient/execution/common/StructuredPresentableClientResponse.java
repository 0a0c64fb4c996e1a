package com.intellij.httpClient.execution.common;

import org.jetbrains.annotations.NotNull;

/**
 * A response whose header can be shown with foldable parts.
 */
public interface StructuredPresentableClientResponse {
  @NotNull StructuredPresentationHeader getStructuredPresentationHeader();
}
