package com.intellij.httpClient.http.request.lexer;

import com.intellij.lexer.FlexAdapter;

/**
 * The lexer of .http files for the parser and the highlighter.
 */
public class HttpRequestFileLexer extends FlexAdapter {
  public HttpRequestFileLexer() {
    this(HttpRequestLexerDistributionDetailsService.getInstance().provideExtensionsLexemesManager());
  }

  public HttpRequestFileLexer(HttpClientExtensionLexemesManager manager) {
    super(new _HttpRequestFileLexer(manager));
  }
}
