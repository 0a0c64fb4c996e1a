// Stand-in for the host platform's TextEditor: a file editor that shows the file's text in an editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public interface TextEditor extends FileEditor {
  @NotNull Editor getEditor();
}
