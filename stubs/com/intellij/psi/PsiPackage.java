// Stand-in for the Java plug-in's PsiPackage: a Java package, as an element a reference may resolve to.
package com.intellij.psi;

public interface PsiPackage extends PsiElement {
}
