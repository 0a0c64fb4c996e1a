/*
 * Models a file-level variable declaration split into a name node and a value node. Both nodes are
 * nullable, so callers must check each one before use.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** '@name = value': a variable declared in the file. */
public interface HttpFileVariable extends HttpRequestCompositeElement {
  /**
   * Holds the name node, which is separate from the string that getName returns.
   */
  @Nullable HttpFileVariableName getFileVariableName();

  @Nullable HttpFileVariableValue getFileVariableValue();

  /**
   * Plain string form of the name, nullable like the name node.
   */
  @Nullable String getName();

  /** The name after '@'. */
  @Nullable PsiElement getNameIdentifier();
}
