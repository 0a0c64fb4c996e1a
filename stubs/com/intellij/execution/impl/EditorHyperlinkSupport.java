// Stand-in for the host platform's EditorHyperlinkSupport: hyperlinks in a console editor; here only its line-text helper.
package com.intellij.execution.impl;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public final class EditorHyperlinkSupport {
  private EditorHyperlinkSupport() {
  }

  /** The text of the line, with its line break when includeEol is set. */
  public static @NotNull String getLineText(@NotNull Document document, int lineNumber, boolean includeEol) {
    int endOffset = document.getLineEndOffset(lineNumber);
    if (includeEol && endOffset < document.getTextLength()) endOffset++;
    return document.getText().substring(document.getLineStartOffset(lineNumber), endOffset);
  }
}
