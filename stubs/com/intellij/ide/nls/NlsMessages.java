// Stand-in for the host platform's NlsMessages: joins words into an English list ("a, b and c").
package com.intellij.ide.nls;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

public final class NlsMessages {
  private NlsMessages() {
  }

  /** A duration in its largest units, rounded: "350 ms", "12 s", "2 min 5 s". */
  public static @NotNull String formatDurationApproximate(long millis) {
    if (millis < 1000) return millis + " ms";
    long seconds = Math.round(millis / 1000.0);
    return seconds < 60 ? seconds + " s" : seconds / 60 + " min " + seconds % 60 + " s";
  }

  public static @NotNull String formatAndList(@NotNull Collection<?> list) {
    List<String> words = list.stream().map(String::valueOf).toList();
    if (words.size() < 2) return String.join("", words);
    return String.join(", ", words.subList(0, words.size() - 1)) + " and " + words.get(words.size() - 1);
  }
}
