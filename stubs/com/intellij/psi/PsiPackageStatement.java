// Stand-in for the Java plug-in's PsiPackageStatement: the package statement of a Java file.
package com.intellij.psi;

public interface PsiPackageStatement extends PsiElement {
}
