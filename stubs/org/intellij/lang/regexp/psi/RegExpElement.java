// Stand-in for the RegExp plug-in's RegExpElement (org.intellij.lang.regexp.psi): any element of a parsed regexp.
package org.intellij.lang.regexp.psi;

import com.intellij.psi.PsiElement;

public interface RegExpElement extends PsiElement {
}
