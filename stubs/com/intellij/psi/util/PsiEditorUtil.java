// Stand-in for the host platform's PsiEditorUtil (com.intellij.psi.util.PsiEditorUtil): the editor an element is shown in.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PsiEditorUtil {
  private PsiEditorUtil() {
  }

  /** The selected text editor where it shows the element's file; null otherwise. */
  public static @Nullable Editor findEditor(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    Document document = PsiDocumentManager.getInstance(element.getProject()).getDocument(file);
    Editor editor = FileEditorManager.getInstance(element.getProject()).getSelectedTextEditor();
    return editor != null && document != null && editor.getDocument() == document ? editor : null;
  }
}
