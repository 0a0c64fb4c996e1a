// Stand-in for the host platform's NlsMessages: joins words into an English list ("a, b and c").
package com.intellij.ide.nls;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

public final class NlsMessages {
  private NlsMessages() {
  }

  public static @NotNull String formatAndList(@NotNull Collection<?> list) {
    List<String> words = list.stream().map(String::valueOf).toList();
    if (words.size() < 2) return String.join("", words);
    return String.join(", ", words.subList(0, words.size() - 1)) + " and " + words.get(words.size() - 1);
  }
}
