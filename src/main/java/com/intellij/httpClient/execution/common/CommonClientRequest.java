package com.intellij.httpClient.execution.common;

import org.jetbrains.annotations.NotNull;

/**
 * A request of any kind the client sends (HTTP, WebSocket, GraphQL...), as its executors see it.
 */
public interface CommonClientRequest {
  @NotNull String getHttpMethod();
}
