package com.intellij.lang.javascript.documentation;

import com.intellij.lang.documentation.DocumentationSettings;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.richcopy.HtmlSyntaxInfoUtil;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * HTML for types and code fragments shown in quick navigation and documentation.
 */
public final class JSHtmlHighlightingUtil {
  private JSHtmlHighlightingUtil() {
  }

  /**
   * The type written in the given text, as code in the context's file; null when the text is not a whole type.
   */
  public static @Nullable JSType parseType(@NotNull String typeText, @NotNull PsiElement context) {
    return JSTypeParser.createType(context.getProject(), typeText, JSTypeSourceFactory.createTypeSource(context, true));
  }

  /**
   * The type's presentable text, escaped for HTML; empty for no type.
   */
  public static @NotNull CharSequence getTypeWithLinksHtmlHighlighting(@Nullable JSType type,
                                                                       @Nullable PsiElement context,
                                                                       boolean hasFiredEvents) {
    if (type == null) return "";
    return StringUtil.escapeXmlEntities(type.getTypeText(JSType.TypeTextFormat.PRESENTABLE));
  }

  /**
   * The element shown under the given name with its type ({@code name: type}), escaped for HTML.
   */
  public static @NotNull CharSequence getElementHtmlHighlighting(@NotNull PsiElement element,
                                                                 @NotNull String name,
                                                                 @Nullable JSType type) {
    CharSequence typeHtml = getTypeWithLinksHtmlHighlighting(type, element, false);
    return typeHtml.length() == 0 ? StringUtil.escapeXmlEntities(name) : StringUtil.escapeXmlEntities(name) + ":&#32;" + typeHtml;
  }

  /**
   * The part of the text from the start to the end offset as highlighted HTML: the text lexed as code of the context's
   * language, each token styled by its colour; the placeholder's text put back. Plain escaped text where the language
   * has no highlighter.
   */
  public static @Nullable CharSequence tryGetHtmlHighlighting(@NotNull PsiElement context,
                                                              @NotNull String text,
                                                              @Nullable TextPlaceholder placeholder,
                                                              int startOffset,
                                                              int endOffset) {
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(context.getLanguage(), context.getProject(), null);
    CharSequence html;
    if (highlighter == null) {
      html = StringUtil.escapeXmlEntities(text.substring(startOffset, endOffset));
    }
    else {
      StringBuilder result = new StringBuilder();
      float saturation = DocumentationSettings.getHighlightingSaturation(false);
      Lexer lexer = highlighter.getHighlightingLexer();
      for (lexer.start(text); lexer.getTokenType() != null; lexer.advance()) {
        int start = Math.max(lexer.getTokenStart(), startOffset);
        int end = Math.min(lexer.getTokenEnd(), endOffset);
        if (start >= end) continue;
        TextAttributesKey[] keys = highlighter.getTokenHighlights(lexer.getTokenType());
        String tokenText = text.substring(start, end);
        result.append(keys.length > 0
                      ? HtmlSyntaxInfoUtil.getStyledSpan(keys[keys.length - 1], tokenText, saturation)
                      : StringUtil.escapeXmlEntities(tokenText));
      }
      html = result;
    }
    return placeholder != null ? placeholder.restoreText(html) : html;
  }

  /**
   * A piece of text replaced by a placeholder name so that the rest parses as code; the placeholder is put back into
   * the HTML built from it.
   */
  public static final class TextPlaceholder {
    private final @NotNull String myPlaceholder;
    private final @NotNull String myText;

    public TextPlaceholder(@NotNull String placeholder, @NotNull String text) {
      myPlaceholder = placeholder;
      myText = text;
    }

    public @NotNull CharSequence restoreText(@NotNull CharSequence html) {
      return StringUtil.replace(html.toString(), myPlaceholder, StringUtil.escapeXmlEntities(myText));
    }
  }
}
