// Stand-in for the CSS plug-in's CssElement: an element of a CSS tree.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssElement extends PsiElement {
}
