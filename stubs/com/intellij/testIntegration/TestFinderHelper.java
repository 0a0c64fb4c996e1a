// Stand-in for the host platform's TestFinderHelper: whether an element is a test, as the registered test finders say; none are registered here.
package com.intellij.testIntegration;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class TestFinderHelper {
  private TestFinderHelper() {
  }

  public static boolean isTest(@NotNull PsiElement element) {
    return false;
  }
}
