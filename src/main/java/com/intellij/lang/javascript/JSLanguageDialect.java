/*
 * Base for JS language dialects: each holds its DialectOptionHolder, joins the dialect registry of
 * JavascriptLanguage.INSTANCE when built on another dialect and leaves it on unregister, and ranks
 * itself against other dialects by walking its base-language chain.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class JSLanguageDialect extends Language {
  private final DialectOptionHolder myDialectOptionsHolder;

  public JSLanguageDialect(@NonNls @NotNull String id,
                           @NotNull DialectOptionHolder dialectOptionsHolder,
                           String... mimeTypes) {
    this(id, dialectOptionsHolder, JavascriptLanguage.INSTANCE, mimeTypes);
  }

  public JSLanguageDialect(@NonNls @NotNull String id,
                           @NotNull DialectOptionHolder dialectOptionsHolder,
                           Language baseLanguage,
                           String... mimeTypes) {
    super(baseLanguage, id, mimeTypes);
    myDialectOptionsHolder = dialectOptionsHolder;
    // A dialect based on another dialect is registered directly on JavascriptLanguage.INSTANCE as
    // well; the second check keeps that instance from registering with itself.
    if (baseLanguage != JavascriptLanguage.INSTANCE && this != JavascriptLanguage.INSTANCE) {
      JavascriptLanguage.INSTANCE.registerDialect(this);
    }
  }

  @Override
  public void unregisterDialect(@NotNull Language language) {
    super.unregisterDialect(language);
    if (this != JavascriptLanguage.INSTANCE) {
      JavascriptLanguage.INSTANCE.unregisterDialect(language);
    }
  }

  @Deprecated
  public @NonNls String getFileExtension() {
    //noinspection SpellCheckingInspection
    return "js";
  }

  @NotNull
  public final DialectOptionHolder getOptionHolder() {
    return myDialectOptionsHolder;
  }

  @SuppressWarnings("MethodDoesntCallSuperMethod")
  public boolean isAtLeast(@NotNull JSLanguageDialect other) {
    // True when other is this dialect or any dialect up the base chain: if B is based on A,
    // B.isAtLeast(A) holds but A.isAtLeast(B) does not; a non-dialect base ends the walk with
    // false.
    if (this == other) return true;
    final Language base = getBaseLanguage();
    return (base instanceof JSLanguageDialect) && ((JSLanguageDialect)base).isAtLeast(other);
  }

  @Deprecated
  public Object createParser(final @NotNull PsiBuilder builder) {
    return null;
  }

  public boolean isCaseSensitive() {
    return true;
  }
}
