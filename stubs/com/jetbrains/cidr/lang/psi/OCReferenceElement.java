// Stand-in for the C/C++ plug-in's OCReferenceElement: a name in C/C++ code that refers to a declaration.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface OCReferenceElement extends OCElement {
  @Nullable PsiElement resolve();
}
