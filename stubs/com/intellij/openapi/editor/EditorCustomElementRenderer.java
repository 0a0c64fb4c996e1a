// Stand-in for the host platform's EditorCustomElementRenderer: paints an inlay in the editor.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public interface EditorCustomElementRenderer {
  int calcWidthInPixels(@NotNull Inlay<?> inlay);
}
