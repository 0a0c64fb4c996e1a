/*
 * Function PSI for Flow function expressions that reuses JSFunctionImpl for all behaviour and only
 * changes visitor dispatch. A visitor reaching one of these elements is sent to the
 * function-expression callback rather than to a function-declaration one.
 */
package com.intellij.lang.javascript.flow.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.FlowJSFunctionExpression;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.stubs.FlowJSFunctionExpressionStub;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a Flow function expression or arrow function.
 */
public class FlowJSFunctionExpressionImpl extends JSFunctionImpl<FlowJSFunctionExpressionStub> implements FlowJSFunctionExpression {
  /**
   * Created over the parsed tree.
   */
  public FlowJSFunctionExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Created from the function-expression stub.
   */
  public FlowJSFunctionExpressionImpl(@NotNull FlowJSFunctionExpressionStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript visitors get visitJSFunctionExpression, so code that walks function expressions
    // also sees Flow ones; any other visitor gets the generic visitElement.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFunctionExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
