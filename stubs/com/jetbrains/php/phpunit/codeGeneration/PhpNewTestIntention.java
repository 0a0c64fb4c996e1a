// Stand-in for the PHP plug-in's PhpNewTestIntention: the intention that creates a test for a PHP class or method.
package com.jetbrains.php.phpunit.codeGeneration;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.Method;
import org.jetbrains.annotations.NotNull;

public final class PhpNewTestIntention {
  private PhpNewTestIntention() {
  }

  /** Offered on the name of a method that belongs to a class. */
  public static boolean isNewTestActionAvailable(@NotNull PsiElement element) {
    return element.getParent() instanceof Method method && method.getContainingClass() != null;
  }
}
