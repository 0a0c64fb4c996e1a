// Stand-in for the host platform's NameUtil: splits identifiers into their words.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class NameUtil {
  private NameUtil() {
  }

  /** The words of a camel-case name: "parseHTMLText2" gives parse, HTML, Text, 2; other characters separate words. */
  public static @NotNull List<String> nameToWords(@NotNull String name) {
    List<String> words = new ArrayList<>();
    int start = -1;
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!Character.isLetterOrDigit(c)) {
        if (start >= 0) words.add(name.substring(start, i));
        start = -1;
        continue;
      }
      if (start >= 0 && isWordStart(name, i)) {
        words.add(name.substring(start, i));
        start = i;
      }
      if (start < 0) start = i;
    }
    if (start >= 0) words.add(name.substring(start));
    return words;
  }

  /** The words of the name, in lower case. */
  public static @NotNull List<String> nameToWordsLowerCase(@NotNull String name) {
    List<String> words = new ArrayList<>();
    for (String word : nameToWords(name)) {
      words.add(word.toLowerCase(Locale.ROOT));
    }
    return words;
  }

  private static boolean isWordStart(@NotNull String name, int i) {
    char prev = name.charAt(i - 1);
    char c = name.charAt(i);
    if (Character.isDigit(c) != Character.isDigit(prev)) return true;
    if (Character.isUpperCase(c)) {
      // a capital after a small letter, or the last capital of an acronym that a small letter follows
      return Character.isLowerCase(prev) ||
             Character.isUpperCase(prev) && i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1));
    }
    return false;
  }
}
