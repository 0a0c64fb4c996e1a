// Stand-in for the host platform's EditorTextField: a text field with an editor inside.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.util.LineSeparator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JPanel;

public class EditorTextField extends JPanel {
  /** The line separator the text uses, or null when it has none. */
  public static @Nullable LineSeparator detectLineSeparators(@Nullable Document document, @NotNull String text) {
    if (text.contains("\r\n")) return LineSeparator.CRLF;
    if (text.contains("\n")) return LineSeparator.LF;
    if (text.contains("\r")) return LineSeparator.CR;
    return null;
  }
}
