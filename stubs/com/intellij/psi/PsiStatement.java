// Stand-in for the Java plug-in's PsiStatement: a Java statement.
package com.intellij.psi;

public interface PsiStatement extends PsiElement {
}
