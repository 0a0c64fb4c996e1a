package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.jsp.el.ELParameterList;

/**
 * The parenthesized arguments of a function or method call; each argument is an ELExpression child.
 */
public class ELParameterListImpl extends ASTWrapperPsiElement implements ELParameterList {
  public ELParameterListImpl(ASTNode node) {
    super(node);
  }

  public String toString() {
    return "ELParameterList";
  }
}
