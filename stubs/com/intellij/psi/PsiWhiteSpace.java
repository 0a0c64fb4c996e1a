// Stand-in for the host platform's PsiWhiteSpace: a white-space token.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
