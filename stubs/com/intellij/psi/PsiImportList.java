// Stand-in for the Java plug-in's PsiImportList: the import statements of a Java file.
package com.intellij.psi;

public interface PsiImportList extends PsiElement {
}
