/*
 * The common shape of a key=value parameter: a key read through a substitutor, plus the raw key
 * element.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A key=value element (query or form parameter). */
public interface HttpKeyValueElement extends HttpRequestCompositeElement {
  /**
   * Resolved text of the key, which depends on the substitutor given.
   */
  @NotNull String getKey(@NotNull HttpRequestVariableSubstitutor substitutor);

  /**
   * The key's syntax node, for work that needs the element rather than its text.
   */
  @NotNull PsiElement getKeyElement();
}
