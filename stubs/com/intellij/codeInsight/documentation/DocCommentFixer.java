// Stand-in for the host platform's DocCommentFixer: completes a doc comment from the code it documents (Fix Doc Comment), registered for a language.
package com.intellij.codeInsight.documentation;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import org.jetbrains.annotations.NotNull;

public interface DocCommentFixer {
  void fixComment(@NotNull Project project, @NotNull Editor editor, @NotNull PsiComment comment);
}
