/*
 * Element for one header line, with a required name child and an optional value child. The name
 * text and the substituted value are computed by the shared util class.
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

public class HttpHeaderFieldImpl extends HttpRequestCompositeElementImpl implements HttpHeaderField {
  public HttpHeaderFieldImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull HttpHeaderFieldName getHeaderFieldName() {
    // Fails instead of returning null when no name child exists.
    return findNotNullChildByClass(HttpHeaderFieldName.class);
  }

  @Override
  public @Nullable HttpHeaderFieldValue getHeaderFieldValue() {
    // Null when the header has no value child.
    return findChildByClass(HttpHeaderFieldValue.class);
  }

  @Override
  public @NotNull String getName() {
    return HttpRequestPsiImplUtil.getName(this);
  }

  @Override
  public @NotNull String getValue(@NotNull HttpRequestVariableSubstitutor substitutor) {
    // The substitutor is passed through to the util, which uses it to build the value text.
    return HttpRequestPsiImplUtil.getValue(this, substitutor);
  }
}
