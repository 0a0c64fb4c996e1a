// Stand-in for the Go plug-in's GoTestFinder: tells test files from the rest.
package com.goide.execution.testing;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public final class GoTestFinder {
  private GoTestFinder() {
  }

  /**
   * Go test files are the ones named "*_test.go".
   */
  public static boolean isTestFile(@Nullable PsiFile file) {
    return file != null && file.getName().endsWith("_test.go");
  }
}
