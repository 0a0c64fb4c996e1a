// Stand-in for the JSP plug-in's EL PSI interface ELLambdaParameters: the members the project's EL PSI implements.
package com.intellij.psi.jsp.el;

import com.intellij.psi.PsiElement;

public interface ELLambdaParameters extends PsiElement {
}
