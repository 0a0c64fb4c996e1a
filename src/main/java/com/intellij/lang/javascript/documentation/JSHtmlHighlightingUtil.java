package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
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
