package com.intellij.httpClient.execution;

import com.intellij.httpClient.execution.common.CommonClientRequest;
import org.jetbrains.annotations.NotNull;

/**
 * Sees (and may change) a request right before it is sent.
 */
public interface RestClientRequestProcessor {
  void preProcessRequest(@NotNull CommonClientRequest request);
}
