/*
 * Models one key with an optional value, used for both query and form parameters.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** One key[=value] of a query or form body. */
public interface HttpQueryParameter extends HttpKeyValueElement {
  /**
   * The key node is non-null, so every parameter has a key element.
   */
  @NotNull HttpQueryParameterKey getQueryParameterKey();

  /**
   * The value node is nullable, so a parameter written as a bare key has no value node.
   */
  @Nullable HttpQueryParameterValue getQueryParameterValue();

  @NotNull String getKey(@NotNull HttpRequestVariableSubstitutor substitutor);

  /**
   * Nullable to match the optional value node, while getKey always returns text.
   */
  @Nullable String getValue(@NotNull HttpRequestVariableSubstitutor substitutor);
}
