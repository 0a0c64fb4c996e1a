/*
 * Scans Flow code with the JavaScript keywords plus Flow's own type words, and may open JSX tags
 * or generic parameters after '<'.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;

import java.io.Reader;

/**
 * Scanner of the dialect Flow, found by DialectOptionHolder.FLOW.
 */
public final class _FLOWLexer extends _JavaScriptLexer {
  public _FLOWLexer(Reader reader, boolean highlightMode, boolean jsDocTypesMode) {
    super(FLOW_KEYWORDS, DialectOptionHolder.FLOW.hasFeature(JSLanguageFeature.PRIVATE_SHARP_SYNTAX), true, true);
  }

  @Override
  protected boolean hasFlowTypeTokens() {
    // Turns on the "{|" and "|}" tokens and keeps ">>" and ">>>" as single '>' tokens.
    return true;
  }
}
