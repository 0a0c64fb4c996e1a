/*
 * Backs a doc comment node in the PSI tree and returns its tag lines as PSI elements, so callers
 * can read tags such as a request name without walking the tree themselves.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocComment;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocTag;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class HttpDocCommentImpl extends ASTWrapperPsiElement implements HttpDocComment {
  public HttpDocCommentImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull List<HttpDocTag> getTags() {
    // Only direct children that implement HttpDocTag are collected, in source order; a comment
    // with no tag children gives an empty list.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpDocTag.class);
  }
}
