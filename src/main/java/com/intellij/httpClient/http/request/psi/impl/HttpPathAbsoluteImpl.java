/*
 * PSI element for the absolute path of a request target, giving the path text after variable
 * substitution and the variable elements written in it.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class HttpPathAbsoluteImpl extends HttpRequestCompositeElementImpl implements HttpPathAbsolute {
  public HttpPathAbsoluteImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull String getHttpPath(@NotNull HttpRequestVariableSubstitutor substitutor) {
    // The substitutor is handed on unchanged, and the helper always returns a string, never null.
    return HttpRequestPsiImplUtil.getHttpPath(this, substitutor);
  }

  @Override
  public @NotNull List<HttpVariable> getVariableList() {
    // Only direct children are listed, so the result reflects the path as currently parsed.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpVariable.class);
  }
}
