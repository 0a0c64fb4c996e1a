// Stand-in for the host platform's UnifiedDiffChange: one changed line range of a one-pane (unified) diff.
package com.intellij.diff.tools.fragmented;

import com.intellij.diff.util.Side;
import org.jetbrains.annotations.NotNull;

public class UnifiedDiffChange {
  final int[] myLines;
  private boolean myIsSkipped;

  UnifiedDiffChange(int @NotNull [] lines) {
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
