// Stand-in for the platform's web-symbols HtmlMarkdownUtils: markdown documentation rendered as HTML (through commonmark).
package com.intellij.webSymbols.utils;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HtmlMarkdownUtils {
  private static final String[] PROHIBITED_TAGS = {"html", "head", "body", "script", "style"};

  public static @Nullable String toHtml(@NotNull String markdown) {
    return toHtml(markdown, true);
  }

  /** The HTML of the markdown text; HTML already in the text is kept (replaceProhibitedTags drops page-level tags). */
  public static @Nullable String toHtml(@NotNull String markdown, boolean convertTagCodeBlocks) {
    String html = HtmlRenderer.builder().build().render(Parser.builder().build().parse(markdown));
    return replaceProhibitedTags(html.trim());
  }

  public static @NotNull String replaceProhibitedTags(@NotNull String html) {
    String result = html;
    for (String tag : PROHIBITED_TAGS) {
      result = result.replaceAll("(?i)</?" + tag + "(\\s[^>]*)?>", "");
    }
    return result;
  }
}
