// Stand-in for the host platform's BaseRefactoringProcessor: a refactoring that finds its usages, then performs itself on them in one
// write command.
package com.intellij.refactoring;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import org.jetbrains.annotations.NotNull;

public abstract class BaseRefactoringProcessor {
  protected final @NotNull Project myProject;

  protected BaseRefactoringProcessor(@NotNull Project project) {
    myProject = project;
  }

  protected abstract @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages);

  protected abstract UsageInfo @NotNull [] findUsages();

  protected abstract void performRefactoring(UsageInfo @NotNull [] usages);

  protected abstract @NotNull String getCommandName();

  /**
   * Whether the refactoring may go on despite the conflicts found: no dialog can ask here, so only when there are none.
   */
  public static boolean processConflicts(@NotNull Project project, @NotNull com.intellij.util.containers.MultiMap<com.intellij.psi.PsiElement, String> conflicts) {
    return conflicts.isEmpty();
  }

  /**
   * Finds the usages and performs the refactoring on them (no preview in this host).
   */
  public void run() {
    UsageInfo[] usages = findUsages();
    WriteCommandAction.runWriteCommandAction(myProject, getCommandName(), null, () -> performRefactoring(usages));
  }
}
