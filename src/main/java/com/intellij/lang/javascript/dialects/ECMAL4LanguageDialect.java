/*
 * Declares the ECMAScript Level 4 dialect with ECMA_4 options.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptBundle;

import org.jetbrains.annotations.NotNull;

public final class ECMAL4LanguageDialect extends JSLanguageDialect {

  public static final DialectOptionHolder DIALECT_OPTION_HOLDER = DialectOptionHolder.ECMA_4;

  public ECMAL4LanguageDialect() {
    super("ECMA Script Level 4", DIALECT_OPTION_HOLDER);
  }

  @Override
  public @NotNull String getDisplayName() {
    return JavaScriptBundle.message("filetype.actionscript.description");
  }
}
