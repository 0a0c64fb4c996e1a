/*
 * Splits a tsserver quick info display string into kind, keywords, name and rest, and turns the
 * result into documentation HTML. requestServiceQuickInfo asks the file's TypeScript service for
 * the answer whose text is parsed here. parseServiceTextAsInfo does the splitting and also swaps
 * each truncation marker in the rest for a numbered placeholder. parseServiceText builds the HTML
 * from the split parts. The class holds no state.
 */
package com.intellij.lang.typescript.documentation;

import com.intellij.lang.javascript.documentation.JSHtmlHighlightingUtil;
import com.intellij.lang.typescript.compiler.TypeScriptService;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptQuickInfoResponse;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads tsserver's quick info display string ({@code (method) Foo.bar<T>(x: T): void}, {@code const count: number}):
 * the kind in parentheses, the declaring keywords, the qualified name with its type parameters and the rest (the
 * signature or ": type").
 */
public final class TypeScriptServiceQuickInfoParser {
  /**
   * Words count as declaring keywords only while each is followed by a space; the first word not
   * in this set starts the name.
   */
  private static final Set<String> KEYWORDS = Set.of("const", "let", "var", "function", "class", "interface", "type", "enum",
                                                     "namespace", "module", "import", "export", "declare", "abstract",
                                                     "readonly", "static", "async", "get", "set", "using");
  // tsserver's truncation of long types, which is no code
  private static final Pattern TRUNCATED = Pattern.compile("\\.\\.\\. \\d+ more \\.\\.\\.");
  /**
   * Each placeholder is this prefix plus its index in the list, so the first truncation becomes
   * __ts_placeholder_0.
   */
  private static final String PLACEHOLDER_PREFIX = "__ts_placeholder_";

  private TypeScriptServiceQuickInfoParser() {
  }

  /**
   * The parts of one display string; myRestPartWithPlaceHolders is myRestPart with each entry of
   * myPlaceholders standing in for its truncated text.
   */
  public static final class ParsedInfo {
    public final @NotNull String myKindPrefix;
    public final @NotNull List<String> myKeywords;
    public final @NotNull String myQName;
    public final @NotNull String myRestPart;
    public final @NotNull String myRestPartWithPlaceHolders;
    public final @NotNull List<JSHtmlHighlightingUtil.TextPlaceholder> myPlaceholders;

    ParsedInfo(@NotNull String kindPrefix, @NotNull List<String> keywords, @NotNull String qName, @NotNull String restPart,
               @NotNull String restPartWithPlaceHolders, @NotNull List<JSHtmlHighlightingUtil.TextPlaceholder> placeholders) {
      myKindPrefix = kindPrefix;
      myKeywords = keywords;
      myQName = qName;
      myRestPart = restPart;
      myRestPartWithPlaceHolders = restPartWithPlaceHolders;
      myPlaceholders = placeholders;
    }
  }

  /**
   * The service's quick info for the element's offset in its file; null when the file has no TypeScript service.
   */
  public static @Nullable Future<TypeScriptQuickInfoResponse> requestServiceQuickInfo(@NotNull PsiElement originalElement) {
    PsiFile file = originalElement.getContainingFile();
    // Uses the virtual file of the original file; when there is none, the result is null.
    VirtualFile virtualFile = file != null ? file.getOriginalFile().getVirtualFile() : null;
    if (virtualFile == null) return null;
    TypeScriptService service = TypeScriptService.getForFile(originalElement.getProject(), virtualFile);
    return service != null ? service.getQuickInfoAt(originalElement, virtualFile) : null;
  }

  /**
   * The display string as HTML: the name in bold, the rest escaped; the whole text escaped when it has no name.
   */
  public static @NotNull @NlsSafe String parseServiceText(@NotNull PsiElement element, @NotNull String serviceText) {
    ParsedInfo info = parseServiceTextAsInfo(serviceText);
    if (info == null) return StringUtil.escapeXmlEntities(serviceText);
    StringBuilder result = new StringBuilder();
    // The kind is service text and is escaped; the keywords come from KEYWORDS and are appended as
    // they are.
    if (!info.myKindPrefix.isEmpty()) result.append(StringUtil.escapeXmlEntities(info.myKindPrefix)).append(' ');
    for (String keyword : info.myKeywords) {
      result.append(keyword).append(' ');
    }
    result.append("<b>").append(StringUtil.escapeXmlEntities(info.myQName)).append("</b>");
    result.append(StringUtil.escapeXmlEntities(info.myRestPart));
    return result.toString();
  }

  /**
   * Null when the text has no name after its kind and keywords.
   */
  public static @Nullable ParsedInfo parseServiceTextAsInfo(@NotNull String serviceText) {
    String text = serviceText.trim();
    String kindPrefix = "";
    // The kind ends at the first ')', so '(method) Foo.bar' gives '(method)' and 'Foo.bar'; an
    // unclosed '(' gives null.
    if (text.startsWith("(")) {
      int close = text.indexOf(')');
      if (close < 0) return null;
      kindPrefix = text.substring(0, close + 1);
      text = text.substring(close + 1).trim();
    }
    List<String> keywords = new ArrayList<>();
    while (true) {
      int space = text.indexOf(' ');
      // Stops when no space is left or the first word is not a keyword: 'export const count:
      // number' yields export and const, then stops at 'count:'.
      if (space <= 0 || !KEYWORDS.contains(text.substring(0, space))) break;
      keywords.add(text.substring(0, space));
      text = text.substring(space + 1).trim();
    }
    int nameEnd = 0;
    // The name runs over identifier characters, dots and double quotes, so 'Foo.bar' is one name
    // and 'count: number' ends the name at the colon.
    while (nameEnd < text.length() &&
           (Character.isJavaIdentifierPart(text.charAt(nameEnd)) || text.charAt(nameEnd) == '.' || text.charAt(nameEnd) == '"')) {
      nameEnd++;
    }
    if (nameEnd == 0) return null;
    if (nameEnd < text.length() && text.charAt(nameEnd) == '<') {
      // the type parameters belong to the name: f<T>(a: T)
      int depth = 0;
      // Counts angle brackets from the first '<' up to its match, and skips any '>' preceded by
      // '=' so that an arrow inside does not close the count. For example, 'f<T extends (a: T) =>
      // void>(x)' ends the name after the last '>'. With no match, the name keeps no type
      // parameters.
      int i = nameEnd;
      for (; i < text.length(); i++) {
        char c = text.charAt(i);
        if (c == '<') depth++;
        else if (c == '>' && text.charAt(i - 1) != '=' && --depth == 0) break;
      }
      if (i < text.length()) nameEnd = i + 1;
    }
    String rest = text.substring(nameEnd);
    List<JSHtmlHighlightingUtil.TextPlaceholder> placeholders = new ArrayList<>();
    StringBuilder restWithPlaceholders = new StringBuilder();
    Matcher matcher = TRUNCATED.matcher(rest);
    int last = 0;
    // Each match of TRUNCATED becomes the next placeholder, and text between matches is copied
    // unchanged: '{ a: 1; ... 3 more ...; }' becomes '{ a: 1; __ts_placeholder_0; }'.
    while (matcher.find()) {
      String placeholder = PLACEHOLDER_PREFIX + placeholders.size();
      placeholders.add(new JSHtmlHighlightingUtil.TextPlaceholder(placeholder, matcher.group()));
      restWithPlaceholders.append(rest, last, matcher.start()).append(placeholder);
      last = matcher.end();
    }
    // Copies the tail after the last match, or the whole rest when nothing matched.
    restWithPlaceholders.append(rest.substring(last));
    return new ParsedInfo(kindPrefix, keywords, text.substring(0, nameEnd), rest, restWithPlaceholders.toString(), placeholders);
  }
}
