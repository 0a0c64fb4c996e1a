package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the .http syntax tree's elements above the tokens.
 */
public class HttpRequestCompositeElementImpl extends ASTWrapperPsiElement implements HttpRequestCompositeElement {
  public HttpRequestCompositeElementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
