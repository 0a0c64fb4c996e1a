/*
 * Describes the plain TypeScript dialect with the TS option holder and the TypeScript file type.
 * Unlike the TSX dialect, it gives the base class only a name and an option holder. Its ordering
 * check also accepts anything ECMAScript 6 accepts.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.openapi.fileTypes.LanguageFileType;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptLanguageDialect extends JSLanguageDialect {

  /**
   * A public constant, so other components can use the same TS options as this dialect.
   */
  public static final DialectOptionHolder DIALECT_OPTION_HOLDER = DialectOptionHolder.TS;

  public TypeScriptLanguageDialect() {
    super("TypeScript", DIALECT_OPTION_HOLDER);
  }

  @Override
  public @NotNull LanguageFileType getAssociatedFileType() {
    return TypeScriptFileType.INSTANCE;
  }

  @Override
  public boolean isAtLeast(@NotNull JSLanguageDialect other) {
    // TypeScript also satisfies any check that the ECMAScript 6 dialect satisfies.
    return super.isAtLeast(other) || JavaScriptSupportLoader.ECMA_SCRIPT_6.isAtLeast(other);
  }
}
