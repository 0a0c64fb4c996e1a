// Stand-in for the host platform's RefactoringActionHandler: what a refactoring action runs on the editor's selection.
package com.intellij.refactoring;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefactoringActionHandler {
  void invoke(@NotNull Project project, Editor editor, PsiFile file, @Nullable DataContext dataContext);
}
