package com.intellij.httpClient.http.request;

import com.intellij.httpClient.execution.ssl.SslConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * The variables (and SSL settings) a request is run with: those of the chosen environment.
 */
public interface HttpRequestExecutionEnvironment {
  @Nullable String getVariableValue(@NotNull String name);

  default @Nullable SslConfiguration getSslConfiguration() {
    return null;
  }

  @NotNull List<VariableInfo> getAllVariables();

  /**
   * A variable of an environment, and whether it comes from the private (not shared) file.
   */
  record VariableInfo(@NotNull String name, @NotNull String value, boolean isPrivate) {
  }
}
