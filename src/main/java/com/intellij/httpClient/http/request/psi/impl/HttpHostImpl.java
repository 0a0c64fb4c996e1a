/*
 * PSI element for the host part of a request target, exposing the plain and dynamic variable
 * elements written inside it. Both lists are read fresh from the direct children on each call, so
 * nothing is cached between edits.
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

public class HttpHostImpl extends HttpRequestCompositeElementImpl implements HttpHost {
  public HttpHostImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull List<HttpDynamicVariable> getDynamicVariableList() {
    // Only direct children count, in document order; the list is empty when none exist.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpDynamicVariable.class);
  }

  @Override
  public @NotNull List<HttpVariable> getVariableList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpVariable.class);
  }
}
