/*
 * PSI element for a single HTTP request, built on the header-carrying base. Its structural parts
 * are read from direct children on each call, while the method, URL, host and scheme strings are
 * computed by HttpRequestPsiImplUtil, some using a variable substitutor.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class HttpRequestImpl extends HttpRequestContentDescriptorImpl implements HttpRequest {
  public HttpRequestImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable HttpMethod getMethod() {
    return findChildByClass(HttpMethod.class);
  }

  @Override
  public @Nullable HttpRequestTarget getRequestTarget() {
    return findChildByClass(HttpRequestTarget.class);
  }

  @Override
  public @Nullable HttpRequestBody getRequestBody() {
    return findChildByClass(HttpRequestBody.class);
  }

  @Override
  public @Nullable HttpResponseHandler getResponseHandler() {
    return findChildByClass(HttpResponseHandler.class);
  }

  @Override
  public @Nullable HttpPreRequestHandler getPreRequestHandler() {
    // The pre-request handler is held by the enclosing request block, not by the request; outside
    // a block the result is null.
    return getParent() instanceof HttpRequestBlock block ? block.getPreRequestHandler() : null;
  }

  @Override
  public @Nullable HttpOutputFile getOutputFile() {
    return findChildByClass(HttpOutputFile.class);
  }

  @Override
  public @NotNull List<HttpDifferenceFile> getDifferenceFileList() {
    // Several difference files may be listed, in document order; empty when none are named.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpDifferenceFile.class);
  }

  @Override
  public @NotNull String getHttpMethod() {
    // Never null per its annotation; HttpMessageBodyImpl.updateText uses it to rebuild a body
    // under the same method.
    return HttpRequestPsiImplUtil.getHttpMethod(this);
  }

  @Override
  public @Nullable String getHttpUrl(@NotNull HttpRequestVariableSubstitutor substitutor) {
    // May return null; the substitutor is passed on unchanged.
    return HttpRequestPsiImplUtil.getHttpUrl(this, substitutor);
  }

  @Override
  public @Nullable String getHttpHost(@NotNull HttpRequestVariableSubstitutor substitutor) {
    return HttpRequestPsiImplUtil.getHttpHost(this, substitutor);
  }

  @Override
  public @Nullable String getScheme() {
    return HttpRequestPsiImplUtil.getScheme(this);
  }
}
