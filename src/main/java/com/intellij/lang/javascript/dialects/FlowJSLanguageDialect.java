/*
 * Declares the Flow JS dialect with FLOW options.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;

public final class FlowJSLanguageDialect extends JSLanguageDialect {
  public static final DialectOptionHolder DIALECT_OPTION_HOLDER = DialectOptionHolder.FLOW;

  public FlowJSLanguageDialect() {
    // Also hands the base dialect JavaScriptSupportLoader.ECMA_SCRIPT_6.
    super("Flow JS", DIALECT_OPTION_HOLDER, JavaScriptSupportLoader.ECMA_SCRIPT_6);
  }
}
