/*
 * PSI element for a request's target URL, split into optional scheme, host, port, path and query
 * children. Beyond these lookups it produces the port and path as strings with variables
 * substituted, through HttpRequestPsiImplUtil.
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

public class HttpRequestTargetImpl extends HttpRequestCompositeElementImpl implements HttpRequestTarget {
  public HttpRequestTargetImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable HttpScheme getScheme() {
    return findChildByClass(HttpScheme.class);
  }

  @Override
  public @Nullable HttpHost getHost() {
    return findChildByClass(HttpHost.class);
  }

  @Override
  public @Nullable HttpPort getPort() {
    // Each part lookup returns null when that part is absent, so a target may hold only some of
    // them.
    return findChildByClass(HttpPort.class);
  }

  @Override
  public @Nullable HttpPathAbsolute getPathAbsolute() {
    return findChildByClass(HttpPathAbsolute.class);
  }

  @Override
  public @Nullable HttpQuery getQuery() {
    return findChildByClass(HttpQuery.class);
  }

  @Override
  public @Nullable String getPort(@NotNull HttpRequestVariableSubstitutor substitutor) {
    // This overload returns the port as text, unlike the element-returning getPort(); null is
    // allowed.
    return HttpRequestPsiImplUtil.getPort(this, substitutor);
  }

  @Override
  public @NotNull String getHttpPath(@NotNull HttpRequestVariableSubstitutor substitutor) {
    // Never null per its annotation; a helper method of the same name also serves
    // HttpPathAbsoluteImpl, taking the path element there.
    return HttpRequestPsiImplUtil.getHttpPath(this, substitutor);
  }
}
