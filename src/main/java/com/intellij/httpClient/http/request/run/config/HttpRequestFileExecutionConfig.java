/*
 * Represents a run of every request in one .http file and keeps only a smart pointer to that file,
 * so each call resolves the file again. getContext turns the pointer back into the file and throws
 * InvalidConfigException once it no longer resolves. getRequests, getName and getActionDescription
 * all go through getContext, so they throw in that case too. getRequests walks the file's request
 * blocks in document order and builds a new list on every call.
 */
package com.intellij.httpClient.http.request.run.config;

import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs every request of a .http file in the order they are written.
 */
public class HttpRequestFileExecutionConfig implements HttpRequestExecutionConfig {
  /**
   * The smart pointer keeps resolving the file across reparses, and getElement returns null once
   * the file is gone.
   */
  private final SmartPsiElementPointer<HttpRequestPsiFile> myFilePointer;
  private final boolean myShowInformationAboutRequest;

  public HttpRequestFileExecutionConfig(@NotNull HttpRequestPsiFile file) {
    // With this constructor, information about each request is shown.
    this(file, true);
  }

  public HttpRequestFileExecutionConfig(@NotNull HttpRequestPsiFile file, boolean showInformationAboutRequest) {
    myFilePointer = SmartPointerManager.createPointer(file);
    myShowInformationAboutRequest = showInformationAboutRequest;
  }

  @Override
  public @NotNull List<HttpRequest> getRequests() {
    List<HttpRequest> requests = new ArrayList<>();
    // A block whose getRequest is null is skipped, so the list can be shorter than the block
    // count, or empty.
    for (HttpRequestBlock block : HttpRequestPsiUtils.getRequestBlocks(getContext())) {
      HttpRequest request = block.getRequest();
      if (request != null) requests.add(request);
    }
    return requests;
  }

  @Override
  public @NotNull PsiFile getContext() {
    HttpRequestPsiFile file = myFilePointer.getElement();
    if (file == null) {
      // This is unchecked, so it reaches every caller of the methods here that use getContext.
      throw new InvalidConfigException("File is absent");
    }
    return file;
  }

  @Override
  public @NotNull String getName(@NotNull HttpRequestVariableSubstitutor substitutor) {
    // The name is the file name as it stands, for example api.http.
    return getContext().getName();
  }

  @Override
  public @NotNull String getActionDescription(@NotNull @Nls String actionName, @Nullable String env) {
    // With no environment or an empty one, the result is, for example, "Run api.http"; with one,
    // the bundle message gets only the action name and the environment.
    if (env == null || env.isEmpty()) {
      return actionName + " " + getContext().getName();
    }
    return RestClientBundle.message("rest.client.request.execute.with.environment", actionName, env);
  }

  @Override
  public @NotNull HttpRequestRuntimeConfigurationProducer getRuntimeConfigurationProducer() {
    return RunConfigurationProducer.getInstance(HttpSingleRequestRuntimeConfigurationProducer.class);
  }

  @Override
  public boolean isShowInformationAboutRequest() {
    return myShowInformationAboutRequest;
  }
}
