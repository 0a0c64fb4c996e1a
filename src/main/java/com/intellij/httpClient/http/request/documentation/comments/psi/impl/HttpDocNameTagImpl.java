/*
 * Reads the request name from the full text of an "@name" tag line instead of from child nodes.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNameTag;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpDocNameTagImpl extends HttpDocTagImpl implements HttpDocNameTag {
  public HttpDocNameTagImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The text after "@name" (and an optional '='), trimmed; null when there is none.
   */
  @Override
  public @Nullable String getName() {
    String text = getText();
    // The "@name" match ignores case, so for "# @NAME = login" the match starts at 2, the cut
    // starts at 7, and trimming gives "= login".
    String afterTag = text.substring(StringUtil.indexOfIgnoreCase(text, "@name", 0) + "@name".length()).trim();
    if (afterTag.startsWith("=")) afterTag = afterTag.substring(1).trim();
    // A bare "@name" or "@name =" leaves nothing after trimming, so it gives null rather than an
    // empty string.
    return afterTag.isEmpty() ? null : afterTag;
  }
}
