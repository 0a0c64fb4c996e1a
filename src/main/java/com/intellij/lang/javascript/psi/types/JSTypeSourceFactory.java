/*
 * Builds JSTypeSource values for PSI elements: createTypeSource derives the source language by
 * walking the element's language up to its JavaScript dialect, while copyTypeSource changes only
 * the strict flag and keeps the element and language.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes type sources for elements: the source language follows the element's JavaScript dialect.
 */
public final class JSTypeSourceFactory {
  private JSTypeSourceFactory() {
  }

  public static @NotNull JSTypeSource createTypeSource(@Nullable PsiElement sourceElement) {
    return createTypeSource(sourceElement, false);
  }

  public static @NotNull JSTypeSource createTypeSource(@Nullable PsiElement sourceElement, boolean explicitlyDeclared) {
    // A null element gets one of the shared JS constants, so its language is always JS.
    if (sourceElement == null) {
      return explicitlyDeclared ? JSTypeSource.EXPLICITLY_DECLARED : JSTypeSource.EMPTY;
    }
    return new JSTypeSource(sourceElement, getSourceLanguage(sourceElement), explicitlyDeclared);
  }

  public static @NotNull JSTypeSource copyTypeSource(@NotNull JSTypeSource source, boolean explicitlyDeclared) {
    // Returns the same instance when the flag already matches.
    if (source.isStrict() == explicitlyDeclared) return source;
    return new JSTypeSource(source.getSourceElement(), source.getLanguage(), explicitlyDeclared);
  }

  private static @NotNull JSTypeSource.SourceLanguage getSourceLanguage(@NotNull PsiElement element) {
    Language language = element.getLanguage();
    // Climbs base languages until a JS dialect is found; a null result means none.
    while (language != null && !(language instanceof JSLanguageDialect)) {
      language = language.getBaseLanguage();
    }
    DialectOptionHolder holder = language != null ? ((JSLanguageDialect)language).getOptionHolder() : null;
    // Without a dialect or option holder the language falls back to JS.
    if (holder == null) return JSTypeSource.SourceLanguage.JS;
    // TypeScript is tested before ECMA_4, and any other dialect counts as JS.
    if (holder.isTypeScript) return JSTypeSource.SourceLanguage.TS;
    if (holder == DialectOptionHolder.ECMA_4) return JSTypeSource.SourceLanguage.AS;
    return JSTypeSource.SourceLanguage.JS;
  }
}
