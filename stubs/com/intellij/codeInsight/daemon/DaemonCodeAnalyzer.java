// Stand-in for the host platform's DaemonCodeAnalyzer: no background highlighting runs here, so a restart has nothing to redo.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class DaemonCodeAnalyzer {
  private static final DaemonCodeAnalyzer INSTANCE = new DaemonCodeAnalyzer();

  public static @NotNull DaemonCodeAnalyzer getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  /** Highlighting of every file starts again; none runs here. */
  public void restart() {
  }

  public void restart(@NotNull PsiFile file) {
  }
}
