// Stand-in for the host platform's FixDocCommentAction: generates or completes the doc comment of a declaration, which edits the tree; not supported here.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class FixDocCommentAction {
  private FixDocCommentAction() {
  }

  public static void generateOrFixComment(@NotNull PsiElement element, @NotNull Project project, @NotNull Editor editor) {
    throw new UnsupportedOperationException("editing the tree is not supported here");
  }
}
