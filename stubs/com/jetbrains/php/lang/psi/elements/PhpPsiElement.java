// Stand-in for the PHP plug-in's PhpPsiElement: an element of the PHP tree.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface PhpPsiElement extends PsiElement {
}
