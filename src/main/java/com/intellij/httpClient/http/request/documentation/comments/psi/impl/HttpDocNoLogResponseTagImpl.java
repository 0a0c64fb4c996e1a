/*
 * Wraps an "@no-log" tag line as a PSI element with no behaviour of its own; callers recognise the
 * tag only by its type.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoLogResponseTag;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class HttpDocNoLogResponseTagImpl extends HttpDocTagImpl implements HttpDocNoLogResponseTag {
  public HttpDocNoLogResponseTagImpl(@NotNull ASTNode node) {
    super(node);
  }
}
