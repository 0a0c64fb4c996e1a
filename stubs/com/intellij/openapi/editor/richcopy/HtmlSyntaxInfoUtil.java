// Stand-in for the host platform's HtmlSyntaxInfoUtil: code as HTML, coloured with the global scheme's colours of its tokens.
package com.intellij.openapi.editor.richcopy;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;

public final class HtmlSyntaxInfoUtil {
  private HtmlSyntaxInfoUtil() {
  }

  /** The code lexed by the language's highlighter, each token styled by its last key; plain escaped text without a highlighter. */
  public static @NotNull String getHighlightedByLexerAndEncodedAsHtmlCodeSnippet(@Nullable Project project, @NotNull Language language,
                                                                                 @NotNull String codeSnippet, float saturationFactor) {
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(language, project, null);
    if (highlighter == null) return StringUtil.escapeXmlEntities(codeSnippet);
    StringBuilder result = new StringBuilder();
    Lexer lexer = highlighter.getHighlightingLexer();
    for (lexer.start(codeSnippet); lexer.getTokenType() != null; lexer.advance()) {
      TextAttributesKey[] keys = highlighter.getTokenHighlights(lexer.getTokenType());
      String text = codeSnippet.substring(lexer.getTokenStart(), lexer.getTokenEnd());
      result.append(keys.length > 0 ? getStyledSpan(keys[keys.length - 1], text, saturationFactor) : StringUtil.escapeXmlEntities(text));
    }
    return result.toString();
  }

  /** The text escaped, in a span of the key's foreground colour (its saturation scaled) where the scheme gives one. */
  public static @NotNull String getStyledSpan(@NotNull TextAttributesKey key, @NotNull String value, float saturationFactor) {
    TextAttributes attributes = EditorColorsManager.getInstance().getGlobalScheme().getAttributes(key);
    Color color = attributes != null ? attributes.getForegroundColor() : null;
    if (color == null) return StringUtil.escapeXmlEntities(value);
    float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
    Color saturated = Color.getHSBColor(hsb[0], Math.min(1, hsb[1] * saturationFactor), hsb[2]);
    return "<span style=\"color:" + String.format("#%02x%02x%02x", saturated.getRed(), saturated.getGreen(), saturated.getBlue()) + ";\">" +
           StringUtil.escapeXmlEntities(value) + "</span>";
  }
}
