// Stand-in for the host platform's PsiRecursiveVisitor: marks a visitor that walks into children itself.
package com.intellij.psi;

public interface PsiRecursiveVisitor {
}
