// Stand-in for the host platform's NameUtilCore: splits identifiers into words ("serverVariable" -> "server", "Variable").
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class NameUtilCore {
  private NameUtilCore() {
  }

  public static String @NotNull [] nameToWords(@NotNull String name) {
    List<String> words = new ArrayList<>();
    StringBuilder word = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!Character.isLetterOrDigit(c)) {
        if (word.length() > 0) words.add(word.toString());
        word.setLength(0);
        continue;
      }
      boolean startsWord = word.length() > 0 && Character.isUpperCase(c) &&
                           (Character.isLowerCase(word.charAt(word.length() - 1)) || i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1)));
      if (startsWord || word.length() > 0 && Character.isDigit(c) != Character.isDigit(word.charAt(word.length() - 1))) {
        words.add(word.toString());
        word.setLength(0);
      }
      word.append(c);
    }
    if (word.length() > 0) words.add(word.toString());
    return words.toArray(new String[0]);
  }
}
