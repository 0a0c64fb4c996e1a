// Stand-in for the JSP plug-in's EL PSI interface ELExpression: the members the project's EL PSI implements.
package com.intellij.psi.jsp.el;

import com.intellij.psi.PsiElement;

public interface ELExpression extends PsiElement {
}
