/*
 * Models a generated-value variable in the syntax tree. Its name is reached in two steps, first
 * from the variable to its expression node and then from that expression to its reference node.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** {{$name(args)}}: a generated value. */
public interface HttpDynamicVariable extends HttpVariableBase {
  @Nullable HttpDynamicVariableExpr getDynamicVariableExpr();

  /** The element naming the variable, e.g. "random.integer" in {{$random.integer(1, 5)}}. */
  default @Nullable HttpDynamicVariableReference getNameIdentifier() {
    // Either step can be absent, so a missing expression or a missing reference both give null
    // instead of throwing.
    HttpDynamicVariableExpr expr = getDynamicVariableExpr();
    return expr != null ? expr.getDynamicVariableReference() : null;
  }

  /**
   * Overridden to narrow the name to non-null, unlike the nullable name-identifier element above.
   */
  @Override
  @NotNull String getName();
}
