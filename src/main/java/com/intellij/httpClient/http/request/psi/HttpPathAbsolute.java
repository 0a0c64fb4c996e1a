/*
 * Models the path of a request URL, giving its resolved text and the variables written in it.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The path of a request URL, from its first slash. */
public interface HttpPathAbsolute extends HttpRequestCompositeElement {
  /**
   * Resolved path text, which depends on the substitutor given.
   */
  @NotNull String getHttpPath(@NotNull HttpRequestVariableSubstitutor substitutor);

  /**
   * Only plain variables are listed here, with no dynamic-variable list as HttpHost has.
   */
  @NotNull List<HttpVariable> getVariableList();
}
