/*
 * Declares the JavaScript 1.8 dialect with JS_1_8 options.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.DependentLanguage;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavascriptLanguage;

import org.jetbrains.annotations.NotNull;

/**
 * As a DependentLanguage, it is tied to another language rather than standing alone.
 */
public final class JS18LanguageDialect extends JSLanguageDialect implements DependentLanguage {
  public static final DialectOptionHolder DIALECT_OPTION_HOLDER = DialectOptionHolder.JS_1_8;

  public JS18LanguageDialect() {
    super("JavaScript 1.8", DIALECT_OPTION_HOLDER);
  }

  @Override
  public boolean isAtLeast(@NotNull final JSLanguageDialect dialect) {
    // True if either the base check or plain JavaScript's check passes, so JS 1.8 meets every
    // dialect that JavaScript does.
    return super.isAtLeast(dialect) || JavascriptLanguage.INSTANCE.isAtLeast(dialect);
  }
}
