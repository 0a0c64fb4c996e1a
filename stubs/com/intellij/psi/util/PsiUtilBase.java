// Stand-in for the host platform's PsiUtilBase: the element at an offset or at the editor's caret.
package com.intellij.psi.util;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PsiUtilBase {
  private PsiUtilBase() {
  }

  /**
   * The leaf at the offset, or the file itself when there is none.
   */
  public static @NotNull PsiElement getElementAtOffset(@NotNull PsiFile file, int offset) {
    PsiElement element = file.findElementAt(offset);
    return element == null ? file : element;
  }

  /**
   * The leaf at the caret of the editor's file, or null when the editor has no file.
   */
  public static @Nullable PsiElement getElementAtCaret(@NotNull Editor editor) {
    Project project = editor.getProject();
    if (project == null) return null;
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    return file == null ? null : file.findElementAt(editor.getCaretModel().getOffset());
  }

  /**
   * The language of the editor's file, or null when the editor shows no file of the project.
   */
  public static @Nullable Language getLanguageInEditor(@NotNull Editor editor, @NotNull Project project) {
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    return file == null ? null : file.getLanguage();
  }
}
