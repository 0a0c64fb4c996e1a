package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;

import java.io.Reader;

/**
 * Scanner of the dialect JavaScript with JSX, found by DialectOptionHolder.JS_WITH_JSX.
 */
public final class _JSXLexer extends _JavaScriptLexer {
  public _JSXLexer(Reader reader, boolean highlightMode, boolean jsDocTypesMode) {
    super(JS_KEYWORDS, DialectOptionHolder.JS_WITH_JSX.hasFeature(JSLanguageFeature.PRIVATE_SHARP_SYNTAX), true, false);
  }
}
