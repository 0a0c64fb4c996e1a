// Stand-in for the host platform's EditorCustomElementRenderer: paints an inlay in the editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface EditorCustomElementRenderer {
  int calcWidthInPixels(@NotNull Inlay<?> inlay);

  /**
   * Paints the inlay into its region; nothing by default.
   */
  default void paint(@NotNull Inlay<?> inlay, @NotNull Graphics g, @NotNull Rectangle targetRegion, @NotNull TextAttributes textAttributes) {
  }
}
