/*
 * Static helper that decides whether a request method name is accepted, without needing a parsed
 * syntax tree.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.lexer.HttpRequestLexerDistributionDetailsService;
import org.jetbrains.annotations.Nullable;

/**
 * Checks on request elements that need no syntax tree.
 */
public final class HttpRequestStubElements {
  private HttpRequestStubElements() {
  }

  public static boolean isAcceptedMethod(@Nullable CharSequence method) {
    // Null yields false before the lexer's distribution service is asked; any other input is
    // converted to a String first.
    return method != null && HttpRequestLexerDistributionDetailsService.getInstance().isAcceptedMethod(method.toString());
  }
}
