/*
 * Collects documentation for one element. It holds an HTML description built paragraph by
 * paragraph, examples that are kept apart and appended only at the end, tag values grouped by key
 * in insertion order, and a type that is substituted when rendered. Markdown conversion strips the
 * paragraph wrapping that the converter produces.
 */
package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.presentable.JSFormatUtil;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.intellij.util.containers.MultiMap;
import com.intellij.webSymbols.utils.HtmlMarkdownUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSDocBuilderSimpleInfo {
  public static final String NEW_LINE_PLACEHOLDER = "\n";
  public static final String NEW_LINE_MARKDOWN_PLACEHOLDER = "\n\n";
  protected static final String TAG_FOR_NEW_LINES = "\n<p>";

  private final @NotNull StringBuilder myDescription = new StringBuilder();
  protected final @NotNull List<String> myExamples = new SmartList<>();

  protected final @NotNull MultiMap<String, String> mySimpleTags = MultiMap.createLinked();
  @Nullable JSType type;
  @Nullable String modifiers;
  @Nullable String finalAccess;
  @Nullable String namespace;

  boolean hasFiredEvents;

  boolean hasDescription() {
    return !myDescription.isEmpty() || !myExamples.isEmpty();
  }

  void addSimpleTag(@NotNull String key, @Nullable String text) {
    mySimpleTags.putValue(key, StringUtil.notNullize(text));
  }

  void addExample(@NotNull String example) {
    myExamples.add(example);
  }

  @NotNull String getFinalDescription() {
    // Examples are appended with no separator: description "A" with examples "B" and "C" gives
    // "ABC".
    StringBuilder result = new StringBuilder(myDescription);
    for (String info : myExamples) {
      result.append(info);
    }
    return result.toString();
  }

  private static @NotNull String convertNewLinePlaceholdersToTags(@NotNull String generatedDoc) {
    return StringUtil.replace(generatedDoc, NEW_LINE_PLACEHOLDER, TAG_FOR_NEW_LINES);
  }

  protected static @NotNull String convertMarkdownToHtml(@NotNull String html) {
    String newHtml = HtmlMarkdownUtils.toHtml(html, false);
    // If the converter returns null, the raw text is used instead, with newlines turned into
    // paragraph tags and prohibited tags removed.
    if (newHtml == null) {
      return HtmlMarkdownUtils.replaceProhibitedTags(convertNewLinePlaceholdersToTags(html));
    }
    // Worked case: "<p>a</p><p>b</p>" loses its leading "<p>", then its closing tags below, and
    // ends as "a<p>b".
    if (newHtml.startsWith("<p>")) {
      newHtml = StringUtil.trimStart(newHtml, "<p>");
    }
    // The empty-paragraph pattern must be replaced first. Otherwise the general "</p><pre>" rule
    // would leave a stray "<p>" before the "<pre>".
    newHtml = StringUtil.replace(newHtml, "<p></p><pre>", "<pre>");
    newHtml = StringUtil.replace(newHtml, "</p><pre>", "<pre>");
    newHtml = StringUtil.replace(newHtml, "</p>", "");
    newHtml = StringUtil.replace(newHtml, "<br  />", TAG_FOR_NEW_LINES);
    return newHtml;
  }

  @NotNull String getHtmlDescription() {
    return myDescription.toString();
  }

  void mergeHtmlDescriptionAndPlaceHolders(@NotNull JSDocBuilderSimpleInfo info) {
    appendDescription(info.getHtmlDescription());
    myExamples.addAll(info.myExamples);
  }

  void appendDescription(@Nullable CharSequence htmlText) {
    if (htmlText == null) {
      return;
    }

    // A "<p>" separator goes only between pieces, never before the first one, and is skipped when
    // the new piece already opens with a block tag. For example, "A" then "B" gives "A<p>B", but
    // "A" then "<pre>x" gives "A<pre>x".
    if (!myDescription.isEmpty() && !startsWithParagraphHeaderOrPre(htmlText)) {
      myDescription.append("<p>");
    }
    myDescription.append(htmlText);
  }

  // Checks whether the text starts with a <p>, <pre> or <h1>..<h6> tag
  private static boolean startsWithParagraphHeaderOrPre(@NotNull CharSequence htmlText) {
    if (htmlText.length() < 3) return false;
    if (htmlText.charAt(0) != '<') return false;
    char ch1 = htmlText.charAt(1);
    if (ch1 == 'p') {
      if (tagNameEnd(htmlText.charAt(2))) return true;
      if (htmlText.length() < 5) return false;
      return htmlText.charAt(2) == 'r' &&
             htmlText.charAt(3) == 'e' &&
             tagNameEnd(htmlText.charAt(4));
    }
    else if (ch1 == 'h' && htmlText.length() >= 4) {
      // Needs at least four characters, as in "<h2>". Only levels 1 to 6 qualify, so "<h7>" and
      // "<hr>" return false.
      char ch2 = htmlText.charAt(2);
      return ch2 >= '1' && ch2 <= '6' && tagNameEnd(htmlText.charAt(3));
    }
    return false;
  }

  private static boolean tagNameEnd(char ch) {
    // A tag name ends at ">" or whitespace, so "<p class=x>" matches and "<param>" does not.
    return ch == '>' || Character.isWhitespace(ch);
  }

  void mergeDescriptionWith(@NotNull JSDocBuilderSimpleInfo toMerge) {
    if (!toMerge.myDescription.isEmpty()) {
      appendDescription(toMerge.myDescription);
    }
    myExamples.addAll(toMerge.myExamples);
  }

  @NotNull CharSequence getTypeString(@Nullable PsiElement context) {
    // Substitution runs only when there is a context and the project is not in dumb mode. The
    // result overwrites the stored type, so later calls and hasType see the substituted type.
    type = type != null && context != null && !DumbService.isDumb(context.getProject()) ? type.substitute() : type;
    return JSHtmlHighlightingUtil.getTypeWithLinksHtmlHighlighting(type, context, hasFiredEvents);
  }

  boolean hasType() {
    return JSFormatUtil.isPossiblyPresentableType(type, null, true) && type.isSourceStrict();
  }

  public void setJSType(JSType type) {
    this.type = type;
  }
}
