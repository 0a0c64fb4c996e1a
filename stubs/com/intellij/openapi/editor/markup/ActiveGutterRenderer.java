// Stand-in for the host platform's ActiveGutterRenderer: a gutter mark renderer that reacts to a click.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

import java.awt.event.MouseEvent;

public interface ActiveGutterRenderer extends LineMarkerRenderer {
  void doAction(@NotNull Editor editor, @NotNull MouseEvent e);
}
