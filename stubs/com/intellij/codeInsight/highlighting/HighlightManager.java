// Stand-in for the host platform's HighlightManager: occurrence highlights added to an editor's markup model.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Collection;

public final class HighlightManager {
  /** The layer of selection highlighting; occurrence highlights lie just below it. */
  private static final int SELECTION_LAYER = 6000;

  private HighlightManager() {
  }

  public static @NotNull HighlightManager getInstance(@NotNull Project project) {
    // A new instance per call; the platform returns one per project.
    return new HighlightManager();
  }

  public void addOccurrenceHighlight(@NotNull Editor editor, int start, int end, @Nullable TextAttributesKey attributesKey, int flags,
                                     @Nullable Collection<? super RangeHighlighter> outHighlighters) {
    // Flags are ignored, so Escape never hides these highlights as on the platform.
    RangeHighlighter highlighter =
      editor.getMarkupModel().addRangeHighlighter(start, end, SELECTION_LAYER - 1, attributesKey, HighlighterTargetArea.EXACT_RANGE);
    if (outHighlighters != null) outHighlighters.add(highlighter);
  }

  public boolean removeSegmentHighlighter(@NotNull Editor editor, @NotNull RangeHighlighter highlighter) {
    boolean present = Arrays.asList(editor.getMarkupModel().getAllHighlighters()).contains(highlighter);
    if (present) editor.getMarkupModel().removeHighlighter(highlighter);
    return present;
  }
}
