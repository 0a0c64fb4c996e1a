/*
 * Models a file path written in a request, offering display text and the references it resolves
 * through.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A path to a file read into the request. */
public interface HttpFilePath extends HttpRequestCompositeElement {
  /**
   * Non-null display form of the path.
   */
  @NotNull String getPresentablePath();

  /**
   * Redeclared with a non-null array, so callers iterate the references without a null check.
   */
  @Override
  PsiReference @NotNull [] getReferences();
}
