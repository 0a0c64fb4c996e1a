package com.intellij.httpClient.http.request.documentation.comments.psi;

import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/**
 * A token or node type of the doc comments ("# @name ...", "# @no-redirect") before a request.
 */
public class HttpDocElementType extends IElementType {
  public HttpDocElementType(@NotNull String debugName) {
    super(debugName, HttpRequestLanguage.INSTANCE);
  }
}
