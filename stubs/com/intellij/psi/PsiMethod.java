// Stand-in for the Java plug-in's PsiMethod: a method or constructor in Java code.
package com.intellij.psi;

public interface PsiMethod extends PsiNameIdentifierOwner {
}
