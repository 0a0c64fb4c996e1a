package com.intellij.httpClient.http.request.run.config;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The requests one run executes, with the file they are resolved in and the names the run is shown
 * under.
 */
public interface HttpRequestExecutionConfig {
  @NotNull List<HttpRequest> getRequests();

  @NotNull PsiFile getContext();

  @NotNull String getName(@NotNull HttpRequestVariableSubstitutor substitutor);

  @NotNull String getActionDescription(@NotNull @Nls String actionName, @Nullable String env);

  @NotNull HttpRequestRuntimeConfigurationProducer getRuntimeConfigurationProducer();

  boolean isShowInformationAboutRequest();
}
