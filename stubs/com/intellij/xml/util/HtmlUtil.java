// Stand-in for the XML support's HtmlUtil: whether a tag sits in an HTML file, and whether that file is HTML5 (no doctype, or <!DOCTYPE html>).
package com.intellij.xml.util;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HtmlUtil {
  private static final Pattern DOCTYPE = Pattern.compile("<!doctype\\s+([^>]*)>");

  private HtmlUtil() {
  }

  /** Whether the text starts with http:// or https://. */
  /** Whether the file is an HTML or XHTML file, by its file type's name. */
  public static boolean isHtmlFile(@org.jetbrains.annotations.NotNull com.intellij.openapi.vfs.VirtualFile file) {
    String name = file.getFileType().getName();
    return name.equals("HTML") || name.equals("XHTML");
  }

  private static final java.util.Set<String> SINGLE_TAGS = java.util.Set.of(
    "area", "base", "basefont", "br", "col", "embed", "frame", "hr", "meta", "img", "input", "isindex", "link", "param", "source",
    "track", "wbr");

  /** Whether the tag is an HTML element that has no end tag (br, img, input…); the name lowercased first when asked. */
  public static boolean isSingleHtmlTag(@org.jetbrains.annotations.NotNull XmlTag tag, boolean toLowerCase) {
    String name = tag.getName();
    return SINGLE_TAGS.contains(toLowerCase ? name.toLowerCase(Locale.ENGLISH) : name);
  }

  public static boolean isScriptTag(@Nullable XmlTag tag) {
    return tag != null && "script".equalsIgnoreCase(tag.getName());
  }

  public static boolean hasHtmlPrefix(@org.jetbrains.annotations.NotNull String url) {
    return url.startsWith("http://") || url.startsWith("https://");
  }

  public static boolean isHtmlTagContainingFile(@Nullable PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    return file != null && file.getLanguage().isKindOf(HTMLLanguage.INSTANCE);
  }

  public static boolean isHtml5Context(@Nullable XmlTag tag) {
    PsiFile file = tag == null ? null : tag.getContainingFile();
    String text = file == null ? null : file.getText();
    if (text == null) return true;
    Matcher matcher = DOCTYPE.matcher(text.toLowerCase(Locale.ROOT));
    return !matcher.find() || matcher.group(1).trim().equals("html");
  }
}
