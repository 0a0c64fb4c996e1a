// Stand-in for the host platform's TextEditorState: a text editor's saved state (its caret offset here).
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.fileEditor.FileEditorState;

public final class TextEditorState implements FileEditorState {
  private final int myCaretOffset;

  public TextEditorState() {
    this(0);
  }

  public TextEditorState(int caretOffset) {
    myCaretOffset = caretOffset;
  }

  public int getCaretOffset() {
    return myCaretOffset;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TextEditorState state && state.myCaretOffset == myCaretOffset;
  }

  @Override
  public int hashCode() {
    return myCaretOffset;
  }
}
