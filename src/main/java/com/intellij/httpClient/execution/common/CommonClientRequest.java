package com.intellij.httpClient.execution.common;

import org.jetbrains.annotations.NotNull;

/**
 * A request of any kind the client sends (HTTP, WebSocket, GraphQL...), as its executors see it.
 */
public interface CommonClientRequest {
  @NotNull String getHttpMethod();

  /**
   * The scheme of the request's address (http, ws...), null when the request does not know it.
   */
  default @org.jetbrains.annotations.Nullable String getScheme() {
    return null;
  }
}
