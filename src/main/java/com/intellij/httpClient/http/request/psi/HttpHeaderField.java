/*
 * Models one header line as a required name node and an optional value node, with string accessors
 * for each.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A header line: name, colon, value. */
public interface HttpHeaderField extends HttpRequestCompositeElement {
  @NotNull HttpHeaderFieldName getHeaderFieldName();

  /**
   * Nullable, so a header written without a value must be handled.
   */
  @Nullable HttpHeaderFieldValue getHeaderFieldValue();

  @NotNull String getName();

  /**
   * Takes a substitutor, so the returned text depends on the variables it supplies, while getName
   * needs none.
   */
  @NotNull String getValue(@NotNull HttpRequestVariableSubstitutor substitutor);
}
