/*
 * PSI element for one request together with what surrounds it: the request itself, an optional
 * pre-request handler and the file variables declared in the block.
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

public class HttpRequestBlockImpl extends HttpRequestCompositeElementImpl implements HttpRequestBlock {
  public HttpRequestBlockImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull HttpRequest getRequest() {
    // The request child is required; findNotNullChildByClass fails if the parser left it out.
    return findNotNullChildByClass(HttpRequest.class);
  }

  @Override
  public @Nullable HttpPreRequestHandler getPreRequestHandler() {
    // A request reaches this handler through its parent block, as
    // HttpRequestImpl.getPreRequestHandler shows.
    return findChildByClass(HttpPreRequestHandler.class);
  }

  @Override
  public @NotNull List<HttpFileVariable> getFileVariableList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpFileVariable.class);
  }
}
