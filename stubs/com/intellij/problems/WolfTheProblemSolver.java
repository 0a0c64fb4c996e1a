// Stand-in for the host platform's WolfTheProblemSolver: which files have problems; here a file's syntax errors read from its tree.
package com.intellij.problems;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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

  private static final Key<Map<VirtualFile, Set<String>>> EXTERNAL_PROBLEMS = Key.create("WolfTheProblemSolver.EXTERNAL_PROBLEMS");

  private @NotNull Map<VirtualFile, Set<String>> externalProblems() {
    synchronized (EXTERNAL_PROBLEMS) {
      Map<VirtualFile, Set<String>> problems = myProject.getUserData(EXTERNAL_PROBLEMS);
      if (problems == null) {
        problems = new ConcurrentHashMap<>();
        myProject.putUserData(EXTERNAL_PROBLEMS, problems);
      }
      return problems;
    }
  }

  /** Marks the file as having problems that the named source (a service, a compiler) found. */
  public void reportProblemsFromExternalSource(@NotNull VirtualFile file, @NotNull Object source) {
    externalProblems().computeIfAbsent(file, f -> ConcurrentHashMap.newKeySet()).add(String.valueOf(source));
  }

  public void clearProblemsFromExternalSource(@NotNull VirtualFile file, @NotNull Object source) {
    Set<String> sources = externalProblems().get(file);
    if (sources != null) sources.remove(String.valueOf(source));
  }

  /** Whether some source has reported problems in the file and not cleared them. */
  public boolean isProblemFile(@NotNull VirtualFile file) {
    Set<String> sources = externalProblems().get(file);
    return sources != null && !sources.isEmpty();
  }
}
