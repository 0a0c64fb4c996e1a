// Stand-in for the host platform's XmlElement: a PSI element of an XML tree.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlElement extends PsiElement {
}
