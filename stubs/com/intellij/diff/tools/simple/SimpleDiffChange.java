// Stand-in for the host platform's SimpleDiffChange: one changed line range of a side-by-side diff.
package com.intellij.diff.tools.simple;

import com.intellij.diff.util.Side;
import org.jetbrains.annotations.NotNull;

public class SimpleDiffChange {
  final int[] myLines;
  private boolean myIsSkipped;

  SimpleDiffChange(int @NotNull [] lines) {
    myLines = lines;
  }

  public int getStartLine(@NotNull Side side) {
    return myLines[side.getIndex() * 2];
  }

  public int getEndLine(@NotNull Side side) {
    return myLines[side.getIndex() * 2 + 1];
  }

  /** Set once the change was applied, so it is not applied again. */
  public boolean isSkipped() {
    return myIsSkipped;
  }

  void markSkipped() {
    myIsSkipped = true;
  }
}
