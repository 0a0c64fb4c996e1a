// Stand-in for the host platform's WolfTheProblemSolver: which files have problems; here a file's syntax errors read from its tree.
package com.intellij.problems;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

public class WolfTheProblemSolver {
  private final Project myProject;

  protected WolfTheProblemSolver(@NotNull Project project) {
    myProject = project;
  }

  public static WolfTheProblemSolver getInstance(@NotNull Project project) {
    return new WolfTheProblemSolver(project);
  }

  /** Whether the file's syntax tree holds an error element. */
  public boolean hasSyntaxErrors(@NotNull VirtualFile file) {
    PsiFile psiFile = file.isValid() ? PsiManager.getInstance(myProject).findFile(file) : null;
    return psiFile != null && PsiTreeUtil.hasErrorElements(psiFile);
  }
}
