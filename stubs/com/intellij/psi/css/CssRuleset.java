// Stand-in for the CSS plug-in's ruleset element (selectors and their block of declarations).
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssRuleset extends PsiElement {
}
