/*
 * Models a URL port and exposes only the variable references written in it.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The port of a request URL. */
public interface HttpPort extends HttpRequestCompositeElement {
  /**
   * Non-null list of plain variables in the port text.
   */
  @NotNull List<HttpVariable> getVariableList();
}
