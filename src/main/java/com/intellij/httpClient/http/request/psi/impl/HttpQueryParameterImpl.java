/*
 * PSI element for one key and value pair of a query. The key child is required while the value
 * child is optional, and the substituted key and value strings come from HttpRequestPsiImplUtil.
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

public class HttpQueryParameterImpl extends HttpRequestCompositeElementImpl implements HttpQueryParameter {
  public HttpQueryParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull HttpQueryParameterKey getQueryParameterKey() {
    // findNotNullChildByClass fails rather than returning null, so every parsed parameter must
    // have a key child.
    return findNotNullChildByClass(HttpQueryParameterKey.class);
  }

  @Override
  public @NotNull PsiElement getKeyElement() {
    // Returns the same key child as getQueryParameterKey, typed as a plain PsiElement.
    return getQueryParameterKey();
  }

  @Override
  public @Nullable HttpQueryParameterValue getQueryParameterValue() {
    // Null when no value child was parsed.
    return findChildByClass(HttpQueryParameterValue.class);
  }

  @Override
  public @NotNull String getKey(@NotNull HttpRequestVariableSubstitutor substitutor) {
    return HttpRequestPsiImplUtil.getKey(this, substitutor);
  }

  @Override
  public @Nullable String getValue(@NotNull HttpRequestVariableSubstitutor substitutor) {
    // Unlike getKey, this may return null; the substitutor is handed on unchanged.
    return HttpRequestPsiImplUtil.getValue(this, substitutor);
  }
}
