// Stand-in for the CSS plug-in's declaration element ("color: red").
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssDeclaration extends PsiElement {
}
