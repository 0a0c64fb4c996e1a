// Stand-in for the Java plug-in's PsiReferenceExpression: a name or qualified name used as an expression in Java code.
package com.intellij.psi;

public interface PsiReferenceExpression extends PsiExpression, PsiJavaCodeReferenceElement {
}
