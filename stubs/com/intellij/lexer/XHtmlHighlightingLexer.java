// Stand-in for the host platform's XHtmlHighlightingLexer: the HTML highlighting lexer over an XML-syntax markup lexer.
package com.intellij.lexer;

import org.jetbrains.annotations.NotNull;

public class XHtmlHighlightingLexer extends HtmlHighlightingLexer {
  public XHtmlHighlightingLexer(@NotNull Lexer baseLexer) {
    super(baseLexer);
  }
}
