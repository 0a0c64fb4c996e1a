package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of an elision: the empty element between two commas of an array literal ({@code [a, , b]}).
 */
public class JSEmptyExpressionImpl extends JSStubElementImpl<JSStubElement<JSExpression>> implements JSExpression {
  public JSEmptyExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }
}
