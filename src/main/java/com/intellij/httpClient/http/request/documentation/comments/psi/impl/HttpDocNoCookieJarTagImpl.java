/*
 * Wraps an "@no-cookie-jar" tag line as a PSI element with no behaviour of its own; callers
 * recognise it by its type.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoCookieJarTag;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class HttpDocNoCookieJarTagImpl extends HttpDocTagImpl implements HttpDocNoCookieJarTag {
  public HttpDocNoCookieJarTagImpl(@NotNull ASTNode node) {
    super(node);
  }
}
