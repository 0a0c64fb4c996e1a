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

public class HttpVariableImpl extends HttpRequestCompositeElementImpl implements HttpVariable {
  public HttpVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    return findChildByType(HttpRequestElementTypes.IDENTIFIER);
  }

  @Override
  public @Nullable String getName() {
    PsiElement identifier = getNameIdentifier();
    return identifier != null ? identifier.getText().trim() : null;
  }
}
