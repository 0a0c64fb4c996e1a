/*
 * Wraps a single HTTP request from a request file as an execution configuration. It holds a smart
 * pointer to the request, and every accessor resolves it again through getRequest, which throws
 * InvalidConfigException once the pointer no longer resolves. The request list, context file, name
 * and action description are all derived from that one request on each call. The producer it
 * returns is the registered single-request producer instance.
 */
package com.intellij.httpClient.http.request.run.config;

import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpSingleRequestExecutionConfig implements HttpRequestExecutionConfig {
  /**
   * A smart pointer keeps the request reachable across PSI changes; it is resolved again on every
   * access instead of being cached as an element.
   */
  private final SmartPsiElementPointer<HttpRequest> myRequestPointer;
  private final boolean myShowInformationAboutRequest;

  public HttpSingleRequestExecutionConfig(@NotNull HttpRequest request) {
    // Defaults to showing information about the request.
    this(request, true);
  }

  public HttpSingleRequestExecutionConfig(@NotNull HttpRequest request, boolean showInformationAboutRequest) {
    myRequestPointer = SmartPointerManager.createPointer(request);
    myShowInformationAboutRequest = showInformationAboutRequest;
  }

  @Override
  public @NotNull List<HttpRequest> getRequests() {
    // getRequest throws instead of returning null, so the packed list here always holds exactly
    // one element.
    HttpRequest element = getRequest();
    return ContainerUtil.packNullables(element);
  }

  private @NotNull HttpRequest getRequest() {
    HttpRequest element = myRequestPointer.getElement();
    // A smart pointer yields null once its element is invalidated; that case becomes an exception
    // so callers never get a null request.
    if (element == null) {
      throw new InvalidConfigException("Request is absent");
    }
    return element;
  }

  @Override
  public @NotNull PsiFile getContext() {
    return getRequest().getContainingFile();
  }

  @Override
  public @NotNull String getName(@NotNull HttpRequestVariableSubstitutor substitutor) {
    // getHttpUrl may give null, and notNullize turns that into an empty string so the name is
    // never null.
    return StringUtil.notNullize(getRequest().getHttpUrl(substitutor));
  }

  @Override
  public @NotNull String getActionDescription(@NotNull @Nls String actionName, @Nullable String env) {
    // With no environment the text is the action name plus the host resolved with an empty
    // substitutor, for example "Run" and host "example.com" give "Run example.com". Otherwise the
    // bundled message receives the action name and the environment.
    if (StringUtil.isEmpty(env)) {
      return actionName + " " + StringUtil.notNullize(getRequest().getHttpHost(HttpRequestVariableSubstitutor.empty()));
    }
    else {
      return RestClientBundle.message("rest.client.request.execute.with.environment", actionName, env);
    }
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
