// Stand-in for the host platform's TextEditorState: the caret line and column of a text editor, restored on reopening.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.fileEditor.FileEditorState;

public final class TextEditorState implements FileEditorState {
  public int line;
  public int column;
}
