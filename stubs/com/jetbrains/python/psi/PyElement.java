// Stand-in for the Python plug-in's PyElement: a Python tree element.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;

public interface PyElement extends PsiElement {
}
