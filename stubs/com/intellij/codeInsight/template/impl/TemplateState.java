// Stand-in for the host platform's TemplateState: the live template running in an editor, with its segments.
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class TemplateState {
  private final List<TextRange> mySegments;

  TemplateState(@NotNull List<TextRange> segments) {
    mySegments = segments;
  }

  public int getSegmentsCount() {
    return mySegments.size();
  }

  public @NotNull TextRange getSegmentRange(int segmentIndex) {
    return mySegments.get(segmentIndex);
  }
}
