// Stand-in for the host platform's TypedHandlerUtil: pairing of generic brackets (< and >) over the editor highlighter's tokens.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public final class TypedHandlerUtil {
  private TypedHandlerUtil() {
  }

  /** Whether the token before the offset is a dot (when allowed), a capitalised identifier or an identifier after a dot. */
  public static boolean isAfterClassLikeIdentifierOrDot(int offset, @NotNull Editor editor, @NotNull IElementType dot,
                                                        @NotNull IElementType identifier, boolean allowAfterDot) {
    if (offset <= 0) return false;
    HighlighterIterator iterator = editor.getHighlighter().createIterator(offset - 1);
    if (iterator.atEnd()) return false;
    if (iterator.getTokenType() == dot) return allowAfterDot;
    if (iterator.getTokenType() != identifier) return false;
    if (Character.isUpperCase(editor.getDocument().getCharsSequence().charAt(iterator.getStart()))) return true;
    iterator.retreat();
    return !iterator.atEnd() && iterator.getTokenType() == dot;
  }

  /** Typing '>' before a '>' that closes an open '<' steps over it; true when it did. */
  public static boolean handleGenericGT(@NotNull Editor editor, @NotNull IElementType lt, @NotNull IElementType gt,
                                        @NotNull TokenSet invalidInsideReference) {
    int offset = editor.getCaretModel().getOffset();
    CharSequence text = editor.getDocument().getCharsSequence();
    if (offset >= text.length() || text.charAt(offset) != '>') return false;
    HighlighterIterator iterator = editor.getHighlighter().createIterator(offset);
    if (iterator.atEnd() || iterator.getTokenType() != gt) return false;
    int balance = 1;
    for (iterator.retreat(); !iterator.atEnd(); iterator.retreat()) {
      IElementType type = iterator.getTokenType();
      if (invalidInsideReference.contains(type)) return false;
      if (type == gt) balance++;
      else if (type == lt && --balance == 0) {
        editor.getCaretModel().moveToOffset(offset + 1);
        return true;
      }
    }
    return false;
  }

  /** After '<' is typed: inserts the closing '>' at the caret when the '<' has none. */
  public static void handleAfterGenericLT(@NotNull Editor editor, @NotNull IElementType lt, @NotNull IElementType gt,
                                          @NotNull TokenSet invalidInsideReference) {
    int offset = editor.getCaretModel().getOffset();
    if (offset <= 0) return;
    HighlighterIterator iterator = editor.getHighlighter().createIterator(offset - 1);
    if (iterator.atEnd() || iterator.getTokenType() != lt) return;
    int balance = 0;
    for (; !iterator.atEnd(); iterator.advance()) {
      IElementType type = iterator.getTokenType();
      if (invalidInsideReference.contains(type)) break;
      if (type == lt) balance++;
      else if (type == gt) balance--;
    }
    if (balance > 0) editor.getDocument().insertString(offset, ">");
  }
}
