// Stand-in for the Java plug-in's PsiImportStatementBase: an import or import static statement.
package com.intellij.psi;

public interface PsiImportStatementBase extends PsiElement {
}
