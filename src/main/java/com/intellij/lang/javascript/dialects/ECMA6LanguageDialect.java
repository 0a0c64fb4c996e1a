/*
 * Declares the ECMAScript 6 dialect with JSX-enabled option holder and extra type strings. It
 * counts as at least any dialect that plain JavaScript satisfies.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSLanguageUtil;
import com.intellij.lang.javascript.JavascriptLanguage;

import org.jetbrains.annotations.NotNull;

public final class ECMA6LanguageDialect extends JSLanguageDialect implements JSLanguageUtil.JsDialectWithJavaScriptFormatterSettings {

  public static final DialectOptionHolder DIALECT_OPTION_HOLDER = DialectOptionHolder.JS_WITH_JSX;

  public ECMA6LanguageDialect() {
    // Passes the dialect id, the option holder and the alternative type strings to the base
    // dialect.
    super("ECMAScript 6", DIALECT_OPTION_HOLDER, "text/ecmascript-6", "module", "es6", "text/jsx", "text/babel");
  }

  @Override
  public boolean isAtLeast(final @NotNull JSLanguageDialect dialect) {
    // True when either the base comparison or JavascriptLanguage.INSTANCE says this dialect is at
    // least the given one.
    return super.isAtLeast(dialect) || JavascriptLanguage.INSTANCE.isAtLeast(dialect);
  }
}
