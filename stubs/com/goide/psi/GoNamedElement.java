// Stand-in for the Go plug-in's GoNamedElement: a named Go declaration.
package com.goide.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

public interface GoNamedElement extends GoCompositeElement, PsiNameIdentifierOwner {
  boolean isPublic();

  @Override
  GoFile getContainingFile();
}
