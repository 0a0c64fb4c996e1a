// Stand-in for the host platform's TailType: what a completion item puts after itself when it is inserted.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public abstract class TailType {
  /** Puts the tail at tailOffset of the editor's document; the offset after it. */
  public abstract int processTail(@NotNull Editor editor, int tailOffset);

  /** Puts c at offset, or steps over it where the document has it there already; the offset after it, where the caret goes. */
  public static int insertChar(@NotNull Editor editor, int offset, char c) {
    CharSequence text = editor.getDocument().getCharsSequence();
    if (offset >= text.length() || text.charAt(offset) != c) {
      editor.getDocument().insertString(offset, String.valueOf(c));
    }
    editor.getCaretModel().moveToOffset(offset + 1);
    return offset + 1;
  }
}
