// Stand-in for the host platform's OuterLanguageElement: a piece of a template file that belongs to the template language.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.PsiElement;

public interface OuterLanguageElement extends PsiElement {
}
