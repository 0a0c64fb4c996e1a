// Stand-in for the Go plug-in's GoVarOrConstDefinition: a variable or constant name being defined.
package com.goide.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoVarOrConstDefinition extends GoNamedElement {
  @Nullable PsiElement getIdentifier();
  @Nullable GoType findSiblingType();
  @Nullable GoExpression findExpression();
}
