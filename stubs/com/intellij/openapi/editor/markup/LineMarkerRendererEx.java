// Stand-in for the host platform's LineMarkerRendererEx: a gutter mark renderer that says where in the gutter it paints.
package com.intellij.openapi.editor.markup;

import org.jetbrains.annotations.NotNull;

public interface LineMarkerRendererEx extends LineMarkerRenderer {
  enum Position {LEFT, RIGHT, CUSTOM}

  @NotNull Position getPosition();
}
