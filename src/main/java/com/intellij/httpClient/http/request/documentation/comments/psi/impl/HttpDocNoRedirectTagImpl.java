/*
 * Wraps an "@no-redirect" tag line as a PSI element with no behaviour of its own; callers
 * recognise it by its type.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoRedirectTag;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class HttpDocNoRedirectTagImpl extends HttpDocTagImpl implements HttpDocNoRedirectTag {
  public HttpDocNoRedirectTagImpl(@NotNull ASTNode node) {
    super(node);
  }
}
