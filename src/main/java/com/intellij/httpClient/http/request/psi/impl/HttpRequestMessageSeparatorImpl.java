/*
 * PSI element for the line that separates request parts; its only added accessor finds the
 * wait-server option among its direct children.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestMessageSeparatorImpl extends HttpRequestCompositeElementImpl implements HttpRequestMessageSeparator {
  public HttpRequestMessageSeparatorImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable PsiElement getWaitServerOption() {
    // Looked up by element type, so a plain PsiElement is returned; null when absent.
    return findChildByType(HttpRequestElementTypes.WAIT_SERVER_OPTION);
  }
}
