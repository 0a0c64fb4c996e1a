package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;

import java.io.Reader;

/**
 * Scanner of the dialect of other JavaScript-like languages, found by DialectOptionHolder.OTHER.
 */
public final class _OTHERLexer extends _JavaScriptLexer {
  public _OTHERLexer(Reader reader, boolean highlightMode, boolean jsDocTypesMode) {
    super(JS_KEYWORDS, DialectOptionHolder.OTHER.hasFeature(JSLanguageFeature.PRIVATE_SHARP_SYNTAX));
  }
}
