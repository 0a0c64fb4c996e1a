// Stand-in for the PHP plug-in's PhpScopeHolder: an element that opens a variable scope (a function, closure or file).
package com.jetbrains.php.codeInsight;

import com.intellij.psi.PsiElement;

public interface PhpScopeHolder extends PsiElement {
}
