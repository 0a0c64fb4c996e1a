/*
 * Configures the scanner for TypeScript with TypeScript's keywords and the TS dialect's private
 * sharp-name flag, and turns on the base scanner's splitsShiftOperators hook.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;

import java.io.Reader;

/**
 * Scanner of the dialect TypeScript, found by DialectOptionHolder.TS.
 */
public final class _TSLexer extends _JavaScriptLexer {
  public _TSLexer(Reader reader, boolean highlightMode, boolean jsDocTypesMode) {
    super(TS_KEYWORDS, DialectOptionHolder.TS.hasFeature(JSLanguageFeature.PRIVATE_SHARP_SYNTAX));
  }

  @Override
  protected boolean splitsShiftOperators() {
    return true;
  }
}
