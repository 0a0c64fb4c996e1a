package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;

import java.io.Reader;

/**
 * Scanner of the dialect ActionScript (ECMAScript 4), found by DialectOptionHolder.ECMA_4.
 */
public final class _ECMA_4Lexer extends _JavaScriptLexer {
  public _ECMA_4Lexer(Reader reader, boolean highlightMode, boolean jsDocTypesMode) {
    super(AS_KEYWORDS, DialectOptionHolder.ECMA_4.hasFeature(JSLanguageFeature.PRIVATE_SHARP_SYNTAX));
  }
}
