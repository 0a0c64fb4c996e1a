/*
 * Template literal PSI that can come from a parsed node or a stub, and routes visitors to a
 * dedicated visit method.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of a template literal ({@code `a${b}`}): a literal that is no quoted string.
 */
public class JSStringTemplateExpressionImpl extends JSLiteralExpressionImpl implements JSStringTemplateExpression {
  public JSStringTemplateExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Stub-based creation, used where the literal is read from stub data.
   */
  public JSStringTemplateExpressionImpl(@NotNull JSLiteralExpressionStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  /**
   * JavaScript visitors are sent to visitJSStringTemplateExpression; any other visitor gets the
   * plain visitElement call, so generic tree walkers still see the node.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSStringTemplateExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
