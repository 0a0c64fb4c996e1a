// Stand-in for the host platform's FoldingUtil: finds an editor's fold regions by line.
package com.intellij.codeInsight.folding.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.FoldRegion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FoldingUtil {
  private FoldingUtil() {
  }

  /** The first fold region that starts on the line, or null. */
  public static @Nullable FoldRegion findFoldRegionStartingAtLine(@NotNull Editor editor, int line) {
    Document document = editor.getDocument();
    if (line < 0 || line >= document.getLineCount()) return null;
    for (FoldRegion region : editor.getFoldingModel().getAllFoldRegions()) {
      if (document.getLineNumber(region.getStartOffset()) == line) return region;
    }
    return null;
  }
}
