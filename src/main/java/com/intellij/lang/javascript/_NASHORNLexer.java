package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;

import java.io.Reader;

/**
 * Scanner of the dialect Nashorn JavaScript, found by DialectOptionHolder.NASHORN.
 */
public final class _NASHORNLexer extends _JavaScriptLexer {
  public _NASHORNLexer(Reader reader, boolean highlightMode, boolean jsDocTypesMode) {
    super(JS_KEYWORDS, DialectOptionHolder.NASHORN.hasFeature(JSLanguageFeature.PRIVATE_SHARP_SYNTAX));
  }
}
