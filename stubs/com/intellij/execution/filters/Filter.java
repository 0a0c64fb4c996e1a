// Stand-in for the host platform's console Filter: finds ranges of a console line to highlight or link.
package com.intellij.execution.filters;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface Filter {
  Filter[] EMPTY_ARRAY = new Filter[0];

  @Nullable Result applyFilter(@NotNull String line, int entireLength);

  /**
   * Unlike the platform's ResultItem, which can also carry highlight and followed-link text
   * attributes, items here hold only a range and a link.
   */
  class ResultItem {
    private final int highlightStartOffset;
    private final int highlightEndOffset;
    private final HyperlinkInfo hyperlinkInfo;

    public ResultItem(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo) {
      this.highlightStartOffset = highlightStartOffset;
      this.highlightEndOffset = highlightEndOffset;
      this.hyperlinkInfo = hyperlinkInfo;
    }

    public int getHighlightStartOffset() {
      return highlightStartOffset;
    }

    public int getHighlightEndOffset() {
      return highlightEndOffset;
    }

    public @Nullable HyperlinkInfo getHyperlinkInfo() {
      return hyperlinkInfo;
    }

    /** The console filters' highlighter layer (5000). */
    public int getHighlighterLayer() {
      return 5000;
    }
  }

  class Result {
    private final List<ResultItem> resultItems;

    public Result(@NotNull List<ResultItem> resultItems) {
      this.resultItems = resultItems;
    }

    public Result(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo) {
      this(List.of(new ResultItem(highlightStartOffset, highlightEndOffset, hyperlinkInfo)));
    }

    public @NotNull List<ResultItem> getResultItems() {
      return resultItems;
    }
  }
}
