// Stand-in for the CSS plug-in's simple selector element.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssSimpleSelector extends PsiElement {
}
