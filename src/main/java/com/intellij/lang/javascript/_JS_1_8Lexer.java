/*
 * Scans JavaScript 1.8 with the common JavaScript keywords and opens no JSX tags; '#name' is one
 * token only where the JS_1_8 options allow private names.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;

import java.io.Reader;

/**
 * Scanner of the dialect JavaScript 1.8, found by DialectOptionHolder.JS_1_8.
 */
public final class _JS_1_8Lexer extends _JavaScriptLexer {
  public _JS_1_8Lexer(Reader reader, boolean highlightMode, boolean jsDocTypesMode) {
    super(JS_KEYWORDS, DialectOptionHolder.JS_1_8.hasFeature(JSLanguageFeature.PRIVATE_SHARP_SYNTAX));
  }
}
