/*
 * Declares the Nashorn JavaScript dialect named "Nashorn JS", passing ECMA_SCRIPT_6 to the base
 * dialect; its option holder is shared with the Nashorn lexer.
 */
package com.intellij.lang.javascript.nashorn;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;

public final class NashornJSLanguageDialect extends JSLanguageDialect {

  public static final DialectOptionHolder DIALECT_OPTION_HOLDER = DialectOptionHolder.NASHORN;

  public NashornJSLanguageDialect() {
    super("Nashorn JS", DIALECT_OPTION_HOLDER, JavaScriptSupportLoader.ECMA_SCRIPT_6);
  }
}
