// Stand-in for the host platform's ProblemsProvider: the source that reports problems to the Problems view.
package com.intellij.analysis.problemsView;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public interface ProblemsProvider extends Disposable {
  @NotNull Project getProject();

  @Override
  default void dispose() {
  }
}
