// Stand-in for the host platform's TemplateState: the live template running in an editor, with its segments.
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class TemplateState {
  private final List<TextRange> mySegments;

  private final com.intellij.openapi.editor.Editor myEditor;

  TemplateState(@NotNull List<TextRange> segments) {
    this(null, segments);
  }

  TemplateState(@org.jetbrains.annotations.Nullable com.intellij.openapi.editor.Editor editor, @NotNull List<TextRange> segments) {
    myEditor = editor;
    mySegments = segments;
  }

  public @org.jetbrains.annotations.Nullable com.intellij.openapi.editor.Editor getEditor() {
    return myEditor;
  }

  /** A template here is finished once it has been inserted. */
  public boolean isFinished() {
    return true;
  }

  public int getSegmentsCount() {
    return mySegments.size();
  }

  public @NotNull TextRange getSegmentRange(int segmentIndex) {
    return mySegments.get(segmentIndex);
  }
}
