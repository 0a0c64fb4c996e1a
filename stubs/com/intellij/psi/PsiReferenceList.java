// Stand-in for the Java plug-in's PsiReferenceList: the extends, implements or throws list of a declaration.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiReferenceList extends PsiElement {
  PsiJavaCodeReferenceElement @NotNull [] getReferenceElements();

  @NotNull Role getRole();

  enum Role {
    THROWS_LIST,
    EXTENDS_LIST,
    IMPLEMENTS_LIST,
    EXTENDS_BOUNDS_LIST,
    PERMITS_LIST
  }
}
