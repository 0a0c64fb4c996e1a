// Stand-in for the Java plug-in's PsiVariable: a Java local variable, parameter or field.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiVariable extends PsiNameIdentifierOwner {
  @Nullable PsiTypeElement getTypeElement();
}
