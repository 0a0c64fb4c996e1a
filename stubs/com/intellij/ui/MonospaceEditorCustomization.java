// Stand-in for the host platform's MonospaceEditorCustomization: shows the editor's text in a monospace font.
package com.intellij.ui;

import com.intellij.openapi.editor.ex.EditorEx;
import org.jetbrains.annotations.NotNull;

import java.awt.Font;

public final class MonospaceEditorCustomization implements EditorCustomization {
  private static final MonospaceEditorCustomization INSTANCE = new MonospaceEditorCustomization();

  public static @NotNull EditorCustomization getInstance() {
    return INSTANCE;
  }

  @Override
  public void customize(@NotNull EditorEx editor) {
    Font font = editor.getContentComponent().getFont();
    editor.getContentComponent().setFont(new Font(Font.MONOSPACED, Font.PLAIN, font != null ? font.getSize() : 12));
  }
}
