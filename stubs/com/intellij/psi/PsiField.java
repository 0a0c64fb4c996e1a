// Stand-in for the Java plug-in's PsiField: a field of a Java class.
package com.intellij.psi;

public interface PsiField extends PsiNameIdentifierOwner, PsiDocCommentOwner {
}
