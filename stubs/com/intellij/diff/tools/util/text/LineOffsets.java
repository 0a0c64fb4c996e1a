// Stand-in for the host platform's LineOffsets: where each line of a text starts and ends.
package com.intellij.diff.tools.util.text;

public interface LineOffsets {
  int getLineStart(int line);

  /** The end of the line, before its line break. */
  int getLineEnd(int line);

  /** The end of the line, after its line break when includeNewline is set. */
  int getLineEnd(int line, boolean includeNewline);

  int getLineNumber(int offset);

  int getLineCount();

  int getTextLength();
}
