// Stand-in for the host platform's TypedHandlerDelegate: a language's hook into typing a character in the editor (extension com.intellij.typedHandler).
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class TypedHandlerDelegate {
  /** CONTINUE asks the next delegate, STOP ends the handling, DEFAULT lets the plain typing go on without further delegates. */
  public enum Result {
    STOP,
    CONTINUE,
    DEFAULT
  }

  /** Before the character is inserted: whether to open a completion popup. */
  public @NotNull Result checkAutoPopup(char charTyped, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    return Result.CONTINUE;
  }

  /** Before the character is inserted. */
  public @NotNull Result beforeCharTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file, @NotNull FileType fileType) {
    return Result.CONTINUE;
  }

  /** After the character is inserted. */
  public @NotNull Result charTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    return Result.CONTINUE;
  }
}
