package com.intellij.lang.javascript.psi;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Languages that build on JavaScript (dialects and template languages embedding it) share its
 * comment and code syntax.
 */
public final class JSInheritedLanguagesHelper {
  private JSInheritedLanguagesHelper() {
  }

  /**
   * The element's own language where it is a kind of JavaScript; JavaScript otherwise, so that
   * code generated for the element is always JavaScript.
   */
  @NotNull
  public static Language getLanguage(@NotNull PsiElement element) {
    Language language = element.getLanguage();
    return language.isKindOf(JavascriptLanguage.INSTANCE) ? language : JavascriptLanguage.INSTANCE;
  }
}
