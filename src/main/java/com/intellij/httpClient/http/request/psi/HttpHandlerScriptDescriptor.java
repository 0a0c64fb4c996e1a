/*
 * Describes a handler script that is written either inline or as a reference to a file, with one
 * accessor for each form.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A script given inline ({% ... %}) or as a file path. */
public interface HttpHandlerScriptDescriptor extends HttpRequestCompositeElement {
  /**
   * Both accessors are nullable, so callers test which of the two forms is present.
   */
  @Nullable HttpScriptBody getScriptBody();

  @Nullable HttpFilePath getFilePath();
}
