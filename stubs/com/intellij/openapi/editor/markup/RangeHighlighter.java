// Stand-in for the host platform's RangeHighlighter: a range marker drawn by a markup model, on a layer, with an optional gutter icon.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.RangeMarker;
import org.jetbrains.annotations.Nullable;

public interface RangeHighlighter extends RangeMarker {
  int getLayer();

  @Nullable GutterIconRenderer getGutterIconRenderer();

  void setGutterIconRenderer(@Nullable GutterIconRenderer renderer);

  @Nullable LineMarkerRenderer getLineMarkerRenderer();

  void setLineMarkerRenderer(@Nullable LineMarkerRenderer renderer);
}
