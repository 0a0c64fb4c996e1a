// Stand-in for the Go plug-in's GoPackage: a Go package; its POM target element stands for the package itself.
package com.goide.psi.impl;

import com.intellij.psi.PsiElement;

public final class GoPackage {
  private GoPackage() {
  }

  public interface GoPomTargetPsiElement extends PsiElement {
  }
}
