/*
 * Element type for tokens of the request language, bound to that language's instance.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/**
 * A token of the .http lexer.
 */
public class HttpRequestTokenType extends IElementType {
  public HttpRequestTokenType(@NotNull String debugName) {
    super(debugName, HttpRequestLanguage.INSTANCE);
  }

  @Override
  public String toString() {
    // Makes toString return the debug name passed to the constructor.
    return getDebugName();
  }
}
