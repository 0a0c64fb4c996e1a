/*
 * Wraps an "@use-os-credentials" tag line as a PSI element with no behaviour of its own; callers
 * recognise it by its type.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocUseOsCredentialsTag;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class HttpDocUseOsCredentialsTagImpl extends HttpDocTagImpl implements HttpDocUseOsCredentialsTag {
  public HttpDocUseOsCredentialsTagImpl(@NotNull ASTNode node) {
    super(node);
  }
}
