// Stand-in for the host platform's EditDistance: the optimal string alignment distance between two texts.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

public final class EditDistance {
  private EditDistance() {
  }

  /**
   * Insertions, deletions, substitutions and transpositions of neighbours needed to turn one text into the other;
   * limit + 1 once the distance exceeds limit.
   */
  public static int optimalAlignment(@NotNull CharSequence str1, @NotNull CharSequence str2, boolean caseSensitive, int limit) {
    int n = str1.length(), m = str2.length();
    if (Math.abs(n - m) > limit) return limit + 1;
    int[][] d = new int[n + 1][m + 1];
    for (int i = 0; i <= n; i++) d[i][0] = i;
    for (int j = 0; j <= m; j++) d[0][j] = j;
    for (int i = 1; i <= n; i++) {
      int rowMin = Integer.MAX_VALUE;
      for (int j = 1; j <= m; j++) {
        int cost = equal(str1.charAt(i - 1), str2.charAt(j - 1), caseSensitive) ? 0 : 1;
        d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
        if (i > 1 && j > 1 && equal(str1.charAt(i - 1), str2.charAt(j - 2), caseSensitive) &&
            equal(str1.charAt(i - 2), str2.charAt(j - 1), caseSensitive)) {
          d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + cost);
        }
        rowMin = Math.min(rowMin, d[i][j]);
      }
      if (m > 0 && rowMin > limit) return limit + 1;
    }
    return Math.min(d[n][m], limit + 1);
  }

  private static boolean equal(char a, char b, boolean caseSensitive) {
    return caseSensitive ? a == b : Character.toLowerCase(a) == Character.toLowerCase(b);
  }
}
