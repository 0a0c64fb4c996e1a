package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A request: method, target, headers, body and what to do with the response. */
public interface HttpRequest extends HttpRequestContentDescriptor {
  @Nullable HttpMethod getMethod();

  @Nullable HttpRequestTarget getRequestTarget();

  @Nullable HttpRequestBody getRequestBody();

  @Nullable HttpResponseHandler getResponseHandler();

  /** The pre-request script of the block this request stands in. */
  @Nullable HttpPreRequestHandler getPreRequestHandler();

  @Nullable HttpOutputFile getOutputFile();

  @NotNull List<HttpDifferenceFile> getDifferenceFileList();

  @NotNull String getHttpMethod();

  @Nullable String getHttpUrl(@NotNull HttpRequestVariableSubstitutor substitutor);

  @Nullable String getHttpHost(@NotNull HttpRequestVariableSubstitutor substitutor);

  @Nullable String getScheme();
}
