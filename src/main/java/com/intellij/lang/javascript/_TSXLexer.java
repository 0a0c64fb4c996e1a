package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;

import java.io.Reader;

/**
 * Scanner of the dialect TypeScript with JSX, found by DialectOptionHolder.TSX.
 */
public final class _TSXLexer extends _JavaScriptLexer {
  public _TSXLexer(Reader reader, boolean highlightMode, boolean jsDocTypesMode) {
    super(TS_KEYWORDS, DialectOptionHolder.TSX.hasFeature(JSLanguageFeature.PRIVATE_SHARP_SYNTAX), true, true);
  }

  @Override
  protected boolean splitsShiftOperators() {
    return true;
  }
}
