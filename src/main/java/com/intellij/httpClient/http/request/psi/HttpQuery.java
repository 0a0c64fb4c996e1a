/*
 * Models a URL query as a parameter list and offers a way to read it when it is only a variable.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The query of a request URL, after '?'. */
public interface HttpQuery extends HttpRequestCompositeElement, HttpParametersList {
  /**
   * Query-specific accessor for the parameters; HttpParametersList.getParameters gives the shared
   * view.
   */
  @NotNull List<HttpQueryParameter> getQueryParameterList();

  /**
   * Nullable, and of type HttpVariableBase, so it can hold either a plain or a dynamic variable.
   */
  @Nullable HttpVariableBase getSingleVariable();
}
