package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocTag;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

/**
 * A tag line of a doc comment; tags the client does not know keep this plain kind.
 */
public class HttpDocTagImpl extends ASTWrapperPsiElement implements HttpDocTag {
  public HttpDocTagImpl(@NotNull ASTNode node) {
    super(node);
  }
}
