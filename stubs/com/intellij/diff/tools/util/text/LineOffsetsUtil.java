// Stand-in for the host platform's LineOffsetsUtil: line offsets of a text split at '\n' (an empty text has one line).
package com.intellij.diff.tools.util.text;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class LineOffsetsUtil {
  private LineOffsetsUtil() {
  }

  public static @NotNull LineOffsets create(@NotNull CharSequence text) {
    List<Integer> ends = new ArrayList<>();
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') ends.add(i);
    }
    ends.add(text.length());
    int textLength = text.length();
    return new LineOffsets() {
      @Override
      public int getLineStart(int line) {
        check(line);
        return line == 0 ? 0 : ends.get(line - 1) + 1;
      }

      @Override
      public int getLineEnd(int line) {
        check(line);
        return ends.get(line);
      }

      @Override
      public int getLineEnd(int line, boolean includeNewline) {
        int end = getLineEnd(line);
        return includeNewline && line < ends.size() - 1 ? end + 1 : end;
      }

      @Override
      public int getLineNumber(int offset) {
        for (int line = 0; line < ends.size(); line++) {
          if (offset <= ends.get(line)) return line;
        }
        throw new IndexOutOfBoundsException("Wrong offset: " + offset + ". Available text length: " + textLength);
      }

      @Override
      public int getLineCount() {
        return ends.size();
      }

      @Override
      public int getTextLength() {
        return textLength;
      }

      private void check(int line) {
        if (line < 0 || line >= ends.size()) {
          throw new IndexOutOfBoundsException("Wrong line: " + line + ". Available lines count: " + ends.size());
        }
      }
    };
  }
}
