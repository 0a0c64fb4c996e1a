// Stand-in for the host platform's InsertionContext: the editor and file a chosen completion item was inserted into.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class InsertionContext {
  private final Editor myEditor;
  private final PsiFile myFile;

  public InsertionContext(@NotNull Editor editor, @NotNull PsiFile file) {
    myEditor = editor;
    myFile = file;
  }

  public @NotNull Editor getEditor() {
    return myEditor;
  }

  public @NotNull Document getDocument() {
    return myEditor.getDocument();
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }

  public @NotNull Project getProject() {
    return myFile.getProject();
  }

  /** The end of the inserted item: the caret right after insertion. */
  public int getTailOffset() {
    return myEditor.getCaretModel().getOffset();
  }
}
