/*
 * Gives access to the parts of a request line's URL, both as optional child elements and as
 * strings built with a variable substitutor.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The URL of a request line. */
public interface HttpRequestTarget extends HttpRequestCompositeElement {
  /**
   * Each part getter returns null when the URL has no child of that kind.
   */
  @Nullable HttpScheme getScheme();

  @Nullable HttpHost getHost();

  @Nullable HttpPort getPort();

  @Nullable HttpPathAbsolute getPathAbsolute();

  @Nullable HttpQuery getQuery();

  @Nullable String getPort(@NotNull HttpRequestVariableSubstitutor substitutor);

  @NotNull String getHttpPath(@NotNull HttpRequestVariableSubstitutor substitutor);
}
