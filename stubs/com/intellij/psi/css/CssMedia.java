// Stand-in for the CSS plug-in's media query list element.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssMedia extends PsiElement {
}
