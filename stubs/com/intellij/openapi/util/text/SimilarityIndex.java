// Stand-in for the host platform's SimilarityIndex: how alike two contents are, by the lines they share (0 to 10000).
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class SimilarityIndex {
  private final Map<String, Integer> myLineCounts = new HashMap<>();
  private final int myLength;

  public SimilarityIndex(byte @NotNull [] content) {
    myLength = content.length;
    for (String line : new String(content, StandardCharsets.UTF_8).split("\n", -1)) {
      myLineCounts.merge(line, line.length() + 1, Integer::sum);
    }
  }

  /** The bytes of lines both contents hold, against the larger content, scaled to 10000. */
  public int score(@NotNull SimilarityIndex other) {
    int max = Math.max(myLength, other.myLength);
    if (max == 0) return 10000;
    long common = 0;
    for (Map.Entry<String, Integer> entry : myLineCounts.entrySet()) {
      Integer otherCount = other.myLineCounts.get(entry.getKey());
      if (otherCount != null) common += Math.min(entry.getValue(), otherCount);
    }
    return (int)Math.min(10000, common * 10000 / max);
  }
}
