package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers on JavaScript languages and dialects.
 */
public final class JSLanguageUtil {
  private JSLanguageUtil() {
  }

  /**
   * The language whose parser parses code inside [psi]: the dialect of its file (the element's own language when
   * it is in no file) when that is JavaScript or a dialect, else JavaScript.
   */
  public static @NotNull Language getLanguageForParser(@NotNull PsiElement psi) {
    PsiFile file = psi.getContainingFile();
    Language language = file != null ? file.getLanguage() : psi.getLanguage();
    return language.isKindOf(JavascriptLanguage.INSTANCE) ? language : JavascriptLanguage.INSTANCE;
  }

  /** The parser of [language] over [builder], as that language's parser definition creates it. */
  public static @NotNull JavaScriptParser<?, ?, ?, ?> createJSParser(@NotNull Language language, @NotNull PsiBuilder builder) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    JavascriptParserDefinition jsDefinition =
      definition instanceof JavascriptParserDefinition ? (JavascriptParserDefinition)definition : new JavascriptParserDefinition();
    return jsDefinition.createJSParser(builder);
  }

  /**
   * Marks a dialect whose files are formatted with the JavaScript code style settings.
   */
  public interface JsDialectWithJavaScriptFormatterSettings {
  }
}
