// Stand-in for the host platform's ProblemsHolder: collects the problems an inspection's visitor reports on one file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  private final InspectionManager myManager;
  private final PsiFile myFile;
  private final boolean myOnTheFly;
  private final List<ProblemDescriptor> myProblems = new ArrayList<>();

  public ProblemsHolder(@NotNull InspectionManager manager, @NotNull PsiFile file, boolean onTheFly) {
    myManager = manager;
    myFile = file;
    myOnTheFly = onTheFly;
  }

  public void registerProblem(@NotNull PsiElement element, @NotNull String descriptionTemplate, LocalQuickFix @NotNull ... fixes) {
    registerProblem(element, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
  }

  public void registerProblem(@NotNull PsiElement element, @NotNull String descriptionTemplate,
                              @NotNull ProblemHighlightType highlightType, LocalQuickFix @NotNull ... fixes) {
    registerProblem(myManager.createProblemDescriptor(element, descriptionTemplate, fixes, highlightType, myOnTheFly, false));
  }

  public void registerProblem(@NotNull PsiElement element, @NotNull com.intellij.openapi.util.TextRange rangeInElement,
                              @NotNull String descriptionTemplate, LocalQuickFix @NotNull ... fixes) {
    registerProblem(myManager.createProblemDescriptor(element, rangeInElement, descriptionTemplate,
                                                      ProblemHighlightType.GENERIC_ERROR_OR_WARNING, myOnTheFly, fixes));
  }

  /** A problem on part of the element, or on all of it where the range is null. */
  public void registerProblem(@NotNull PsiElement element, @NotNull String descriptionTemplate, @NotNull ProblemHighlightType highlightType,
                              @Nullable com.intellij.openapi.util.TextRange rangeInElement, LocalQuickFix @NotNull ... fixes) {
    registerProblem(myManager.createProblemDescriptor(element, rangeInElement, descriptionTemplate, highlightType, myOnTheFly, fixes));
  }

  /** A problem on the reference's range in its element. */
  public void registerProblem(@NotNull com.intellij.psi.PsiReference reference, @NotNull String descriptionTemplate,
                              @NotNull ProblemHighlightType highlightType) {
    registerProblem(reference.getElement(), descriptionTemplate, highlightType, reference.getRangeInElement());
  }

  public void registerProblem(@NotNull ProblemDescriptor problemDescriptor) {
    // Added as given, with no check that the element lies in this file, unlike the platform's
    // holder, which checks this before it keeps a problem.
    myProblems.add(problemDescriptor);
  }

  public @NotNull List<ProblemDescriptor> getResults() {
    return myProblems;
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }

  public @NotNull com.intellij.openapi.project.Project getProject() {
    return myFile.getProject();
  }

  public @NotNull InspectionManager getManager() {
    return myManager;
  }

  public boolean isOnTheFly() {
    return myOnTheFly;
  }
}
