package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.jsp.el.ELLambdaParameters;

/**
 * The parenthesized parameter names of a lambda, "(a, b)"; each name is an ELVariable child.
 */
public class ELLambdaParametersImpl extends ASTWrapperPsiElement implements ELLambdaParameters {
  public ELLambdaParametersImpl(ASTNode node) {
    super(node);
  }

  public String toString() {
    return "ELLambdaParameters";
  }
}
