// Stand-in for the host platform's ProblemsCollector: the project's reported problems.
package com.intellij.analysis.problemsView;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Only records problems in a set; unlike the host, no listener or view is notified.
 */
@Service(Service.Level.PROJECT)
public final class ProblemsCollector {
  private final Set<Problem> myProblems = ConcurrentHashMap.newKeySet();

  public static @NotNull ProblemsCollector getInstance(@NotNull Project project) {
    return project.getService(ProblemsCollector.class);
  }

  public void problemAppeared(@NotNull Problem problem) {
    myProblems.add(problem);
  }

  public void problemDisappeared(@NotNull Problem problem) {
    myProblems.remove(problem);
  }
}
