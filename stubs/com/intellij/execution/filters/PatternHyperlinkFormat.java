// Stand-in for the host platform's PatternHyperlinkFormat: a pattern whose capturing groups, in order, are the given link parts.
package com.intellij.execution.filters;

import org.jetbrains.annotations.NotNull;

import java.util.regex.Pattern;

public class PatternHyperlinkFormat {
  private final Pattern myPattern;
  private final boolean myZeroBasedLine;
  private final boolean myZeroBasedColumn;
  private final PatternHyperlinkPart[] myLinkParts;

  /** zeroBasedLine / zeroBasedColumn: whether the printed numbers count from 0 (else from 1). */
  public PatternHyperlinkFormat(@NotNull Pattern pattern,
                                boolean zeroBasedLine,
                                boolean zeroBasedColumn,
                                PatternHyperlinkPart @NotNull ... linkParts) {
    myPattern = pattern;
    myZeroBasedLine = zeroBasedLine;
    myZeroBasedColumn = zeroBasedColumn;
    myLinkParts = linkParts;
  }

  public @NotNull Pattern getPattern() {
    return myPattern;
  }

  public boolean isZeroBasedLine() {
    return myZeroBasedLine;
  }

  public boolean isZeroBasedColumn() {
    return myZeroBasedColumn;
  }

  public PatternHyperlinkPart @NotNull [] getLinkParts() {
    return myLinkParts;
  }
}
