// Stand-in for the Java plug-in's PsiTypeElement: the type written in a declaration.
package com.intellij.psi;

public interface PsiTypeElement extends PsiElement {
}
