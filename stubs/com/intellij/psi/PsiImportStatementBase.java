// Stand-in for the Java plug-in's PsiImportStatementBase: an import or import static statement.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiImportStatementBase extends PsiElement {
  @Nullable PsiJavaCodeReferenceElement getImportReference();
}
