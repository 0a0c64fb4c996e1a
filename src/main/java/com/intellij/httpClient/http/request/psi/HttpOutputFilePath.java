/*
 * Models the target path of a saved response, which is a node type separate from FILE_PATH.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The path a response body is saved to. */
public interface HttpOutputFilePath extends HttpRequestCompositeElement {
  /**
   * Unlike HttpFilePath.getPresentablePath, this takes a substitutor, so the displayed path
   * depends on the variables it supplies.
   */
  @NotNull String getPresentablePath(@NotNull HttpRequestVariableSubstitutor substitutor);

  /**
   * Redeclared with a non-null array of references.
   */
  @Override
  PsiReference @NotNull [] getReferences();
}
