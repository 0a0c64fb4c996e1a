// Stand-in for the host platform's DefaultTypingActionsExtension: pasted text keeps its lines' relative indents, moved to the paste column.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class DefaultTypingActionsExtension implements TypingActionsExtension {
  private static final int NO_REFORMAT = 1;

  @Override
  public boolean isSuitableContext(@NotNull Project project, @NotNull Editor editor) {
    return false;
  }

  /**
   * Any mode but "no reformat" indents the block: the lines after the first are shifted so that the least indented of them
   * starts at the anchor column (the host's formatter and per-line indent rules are not rebuilt, so modes 3 and 4 do the same).
   */
  @Override
  public void format(@NotNull Project project, @NotNull Editor editor, int howtoReformat, int startOffset, int endOffset, int anchorColumn,
                     boolean indentBeforeReformat) {
    if (howtoReformat == NO_REFORMAT) return;
    Document document = editor.getDocument();
    int firstLine = document.getLineNumber(startOffset);
    int lastLine = document.getLineNumber(Math.min(endOffset, document.getTextLength()));
    int minIndent = Integer.MAX_VALUE;
    for (int line = firstLine + 1; line <= lastLine; line++) {
      String text = lineText(document, line);
      if (!text.isBlank()) minIndent = Math.min(minIndent, indent(text));
    }
    if (minIndent == Integer.MAX_VALUE) return;
    int shift = anchorColumn - minIndent;
    for (int line = firstLine + 1; line <= lastLine; line++) {
      String text = lineText(document, line);
      if (text.isBlank()) continue;
      int lineStart = document.getLineStartOffset(line);
      int indent = indent(text);
      document.replaceString(lineStart, lineStart + indent, " ".repeat(Math.max(0, indent + shift)));
    }
  }

  @Override
  public void startPaste(@NotNull Project project, @NotNull Editor editor) {
  }

  @Override
  public void endPaste(@NotNull Project project, @NotNull Editor editor) {
  }

  private static @NotNull String lineText(@NotNull Document document, int line) {
    return document.getText().substring(document.getLineStartOffset(line), document.getLineEndOffset(line));
  }

  private static int indent(@NotNull String line) {
    int indent = 0;
    while (indent < line.length() && (line.charAt(indent) == ' ' || line.charAt(indent) == '\t')) indent++;
    return indent;
  }
}
