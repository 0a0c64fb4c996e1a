// Stand-in for the host platform's LanguageFormatting: the formatter registered for each language.
package com.intellij.lang;

import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LanguageFormatting extends LanguageExtension<FormattingModelBuilder> {
  public static final LanguageFormatting INSTANCE = new LanguageFormatting();

  private LanguageFormatting() {
    super("com.intellij.lang.formatter");
  }

  /** The formatter of the element's language; null when none is registered. */
  public @Nullable FormattingModelBuilder forContext(@NotNull PsiElement context) {
    return forLanguage(context.getLanguage());
  }
}
