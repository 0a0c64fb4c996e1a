// Stand-in for the grammar checker plug-in's TextContentBuilder: collects the text of an element's leaves, leaving out excluded
// children, marking unknown ones, and stripping comment delimiters, line indents and line suffixes.
package com.intellij.grazie.text;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class TextContentBuilder {
  public static final TextContentBuilder FromPsi = new TextContentBuilder(e -> false, e -> false, "", "");

  private final Predicate<PsiElement> myExcluded;
  private final Predicate<PsiElement> myUnknown;
  private final String myIndentChars;
  private final String mySuffixChars;

  private TextContentBuilder(Predicate<PsiElement> excluded, Predicate<PsiElement> unknown, String indentChars, String suffixChars) {
    myExcluded = excluded;
    myUnknown = unknown;
    myIndentChars = indentChars;
    mySuffixChars = suffixChars;
  }

  public @NotNull TextContentBuilder excluding(@NotNull Predicate<PsiElement> condition) {
    return new TextContentBuilder(myExcluded.or(condition), myUnknown, myIndentChars, mySuffixChars);
  }

  public @NotNull TextContentBuilder withUnknown(@NotNull Predicate<PsiElement> condition) {
    return new TextContentBuilder(myExcluded, myUnknown.or(condition), myIndentChars, mySuffixChars);
  }

  public @NotNull TextContentBuilder removingIndents(@NotNull String indentChars) {
    return new TextContentBuilder(myExcluded, myUnknown, indentChars, mySuffixChars);
  }

  public @NotNull TextContentBuilder removingLineSuffixes(@NotNull String suffixChars) {
    return new TextContentBuilder(myExcluded, myUnknown, myIndentChars, suffixChars);
  }

  /** The content of the element; null where nothing but whitespace is left. */
  public @Nullable TextContent build(@NotNull PsiElement root, @NotNull TextContent.TextDomain domain) {
    StringBuilder raw = new StringBuilder();
    List<Integer> unknown = new ArrayList<>();
    if (root.getFirstChild() == null) {
      raw.append(root instanceof PsiComment ? withoutCommentDelimiters(root.getText()) : root.getText());
    }
    else {
      collect(root, raw, unknown);
    }

    boolean[] dropped = new boolean[raw.length()];
    for (int lineStart = 0; lineStart <= raw.length(); ) {
      int lineEnd = raw.indexOf("\n", lineStart);
      if (lineEnd < 0) lineEnd = raw.length();
      for (int i = lineStart; i < lineEnd && myIndentChars.indexOf(raw.charAt(i)) >= 0; i++) dropped[i] = true;
      for (int i = lineEnd - 1; i >= lineStart && !dropped[i] && mySuffixChars.indexOf(raw.charAt(i)) >= 0; i--) dropped[i] = true;
      lineStart = lineEnd + 1;
    }
    StringBuilder text = new StringBuilder();
    List<Integer> unknownOffsets = new ArrayList<>();
    int next = 0;
    for (int i = 0; i <= raw.length(); i++) {
      while (next < unknown.size() && unknown.get(next) == i) {
        unknownOffsets.add(text.length());
        next++;
      }
      if (i < raw.length() && !dropped[i]) text.append(raw.charAt(i));
    }
    if (text.toString().isBlank()) return null;
    return new TextContent(domain, text.toString(), unknownOffsets);
  }

  private void collect(PsiElement element, StringBuilder raw, List<Integer> unknown) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (myExcluded.test(child)) continue;
      if (myUnknown.test(child)) {
        if (unknown.isEmpty() || unknown.get(unknown.size() - 1) != raw.length()) unknown.add(raw.length());
      }
      else if (child.getFirstChild() == null) {
        raw.append(child.getText());
      }
      else {
        collect(child, raw, unknown);
      }
    }
  }

  private static String withoutCommentDelimiters(String text) {
    if (text.startsWith("//")) return text.substring(2);
    if (text.startsWith("/*") && text.endsWith("*/") && text.length() >= 4) return text.substring(2, text.length() - 2);
    return text;
  }
}
