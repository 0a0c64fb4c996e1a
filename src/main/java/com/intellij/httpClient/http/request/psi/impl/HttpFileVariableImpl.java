/*
 * Element for a file variable declaration with optional name and value children. Both the name
 * text and the name identifier are read through the name child.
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

public class HttpFileVariableImpl extends HttpRequestCompositeElementImpl implements HttpFileVariable {
  public HttpFileVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable HttpFileVariableName getFileVariableName() {
    return findChildByClass(HttpFileVariableName.class);
  }

  @Override
  public @Nullable HttpFileVariableValue getFileVariableValue() {
    return findChildByClass(HttpFileVariableValue.class);
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    // The identifier is the name child's name element, so the result is null when either the child
    // or its name element is missing.
    HttpFileVariableName name = getFileVariableName();
    return name != null ? name.getNameElement() : null;
  }

  @Override
  public @Nullable String getName() {
    // The name is the whole text of the name child; for example, a child reading "host" gives
    // "host". The result is null when there is no name child.
    HttpFileVariableName name = getFileVariableName();
    return name != null ? name.getText() : null;
  }
}
