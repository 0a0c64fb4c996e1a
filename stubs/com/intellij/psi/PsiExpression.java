// Stand-in for the Java plug-in's PsiExpression: an expression in Java code.
package com.intellij.psi;

public interface PsiExpression extends PsiElement {
}
