package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;

import java.io.Reader;

/**
 * Scanner of the dialect JavaScript without JSX, found by DialectOptionHolder.JS_WITHOUT_JSX.
 */
public final class _ECMA_6Lexer extends _JavaScriptLexer {
  public _ECMA_6Lexer(Reader reader, boolean highlightMode, boolean jsDocTypesMode) {
    super(JS_KEYWORDS, DialectOptionHolder.JS_WITHOUT_JSX.hasFeature(JSLanguageFeature.PRIVATE_SHARP_SYNTAX));
  }
}
