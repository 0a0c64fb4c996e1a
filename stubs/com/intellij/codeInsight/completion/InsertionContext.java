// Stand-in for the host platform's InsertionContext: the editor and file a chosen completion item was inserted into.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class InsertionContext {
  private final Editor myEditor;
  private final PsiFile myFile;
  private final int myStartOffset;
  private final char myCompletionChar;

  public InsertionContext(@NotNull Editor editor, @NotNull PsiFile file) {
    this(editor, file, editor.getCaretModel().getOffset(), '\n');
  }

  /** The item was inserted from startOffset up to the caret, chosen by typing completionChar ('\n' for Enter). */
  public InsertionContext(@NotNull Editor editor, @NotNull PsiFile file, int startOffset, char completionChar) {
    myEditor = editor;
    myFile = file;
    myStartOffset = startOffset;
    myCompletionChar = completionChar;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public char getCompletionChar() {
    return myCompletionChar;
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

  public void commitDocument() {
    PsiDocumentManager.getInstance(getProject()).commitDocument(getDocument());
  }

  /** The offset the key names: the stand-in keeps the end of the inserted identifier only, which is the tail; -1 for others. */
  public int getOffset(@NotNull OffsetKey key) {
    return key == CompletionInitializationContext.IDENTIFIER_END_OFFSET ? getTailOffset() : -1;
  }

  /** The end of the inserted item: the caret right after insertion. */
  public int getTailOffset() {
    return myEditor.getCaretModel().getOffset();
  }
}
