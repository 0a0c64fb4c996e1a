package com.intellij.httpClient.http.request.run.config;

import org.jetbrains.annotations.Nullable;

/**
 * Settings of a run of requests that the execution needs to see: the debugger chosen, if any.
 */
public interface HttpRequestExecutionSettings {
  @Nullable String getDebugger();
}
