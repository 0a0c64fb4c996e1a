// Stand-in for the host platform's PsiNameIdentifierOwner: a named element whose name is a child element.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiNameIdentifierOwner extends PsiNamedElement {
  @Nullable PsiElement getNameIdentifier();

  default @Nullable PsiElement getIdentifyingElement() {
    return getNameIdentifier();
  }
}
