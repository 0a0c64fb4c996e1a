/*
 * Describes the TSX dialect by passing a display name, the TSX option holder, the TypeScript
 * language and the "text/tsx" and "tsx" strings to the base dialect. It reports the TSX file type
 * and widens the dialect ordering check.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.openapi.fileTypes.LanguageFileType;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptJSXLanguageDialect extends JSLanguageDialect {

  /**
   * Used by the TSX parser definition and highlighter factory too, so lexing, parsing and
   * highlighting share the same options.
   */
  public static final DialectOptionHolder DIALECT_OPTION_HOLDER = DialectOptionHolder.TSX;

  public TypeScriptJSXLanguageDialect() {
    super("TypeScript JSX", DIALECT_OPTION_HOLDER, JavaScriptSupportLoader.TYPESCRIPT, "text/tsx", "tsx");
  }

  @Override
  public @NotNull LanguageFileType getAssociatedFileType() {
    return TypeScriptJSXFileType.INSTANCE;
  }

  @Override
  public boolean isAtLeast(@NotNull JSLanguageDialect other) {
    // Passes if the base check passes or if ECMAScript 6 would pass it, so any check gated on ES6
    // also holds for TSX.
    return super.isAtLeast(other) || JavaScriptSupportLoader.ECMA_SCRIPT_6.isAtLeast(other);
  }
}
