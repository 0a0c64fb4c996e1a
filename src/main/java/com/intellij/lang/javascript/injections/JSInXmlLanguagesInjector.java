package com.intellij.lang.javascript.injections;

import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Injects JavaScript (or another language) into the text of XML tags.
 */
public final class JSInXmlLanguagesInjector {
  private JSInXmlLanguagesInjector() {
  }

  /**
   * Injects the language into the whole text of the XML text element, between the prefix and the suffix.
   */
  public static void injectToXmlText(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement host, @NotNull Language language,
                                     @Nullable String prefix, @Nullable String suffix) {
    registrar.startInjecting(language)
      .addPlace(prefix, suffix, (PsiLanguageInjectionHost)host, new TextRange(0, host.getTextLength()))
      .doneInjecting();
  }
}
