// Stand-in for the host platform's formatting Spacing: the spaces and line feeds wanted between two blocks.
package com.intellij.formatting;

public final class Spacing {
  private final int myMinSpaces;
  private final int myMaxSpaces;
  private final int myMinLineFeeds;

  private Spacing(int minSpaces, int maxSpaces, int minLineFeeds) {
    myMinSpaces = minSpaces;
    myMaxSpaces = maxSpaces;
    myMinLineFeeds = minLineFeeds;
  }

  public static Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    return new Spacing(minSpaces, maxSpaces, minLineFeeds);
  }
}
