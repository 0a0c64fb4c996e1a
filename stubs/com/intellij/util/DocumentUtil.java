// Stand-in for the host platform's DocumentUtil: line offsets around an offset of a document.
package com.intellij.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public final class DocumentUtil {
  private DocumentUtil() {
  }

  /** Runs the change as a write action that leaves no undo step (no undo is kept here). */
  public static void writeInRunUndoTransparentAction(@NotNull Runnable runnable) {
    com.intellij.openapi.application.ApplicationManager.getApplication().runWriteAction(runnable);
  }

  public static @NotNull TextRange getLineTextRange(@NotNull Document document, int line) {
    return new TextRange(document.getLineStartOffset(line), document.getLineEndOffset(line));
  }

  public static int getLineStartOffset(int offset, @NotNull Document document) {
    if (offset < 0 || offset > document.getTextLength()) return offset;
    return document.getLineStartOffset(document.getLineNumber(offset));
  }

  public static int getLineEndOffset(int offset, @NotNull Document document) {
    if (offset < 0 || offset > document.getTextLength()) return offset;
    return document.getLineEndOffset(document.getLineNumber(offset));
  }

  /** The spaces and tabs that begin the line holding the offset. */
  public static @NotNull CharSequence getIndent(@NotNull Document document, int offset) {
    int lineStart = getLineStartOffset(offset, document);
    CharSequence text = document.getCharsSequence();
    int end = lineStart;
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.subSequence(lineStart, end);
  }
}
