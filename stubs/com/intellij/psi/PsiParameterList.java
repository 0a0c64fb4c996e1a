// Stand-in for the Java plug-in's PsiParameterList: the parameter list of a method or lambda.
package com.intellij.psi;

public interface PsiParameterList extends PsiElement {
  int getParametersCount();
}
