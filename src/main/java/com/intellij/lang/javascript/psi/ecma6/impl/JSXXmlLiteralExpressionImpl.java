package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.Nullable;

public class JSXXmlLiteralExpressionImpl extends JSExpressionImpl implements JSXmlLiteralExpression {
  public JSXXmlLiteralExpressionImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable String getSignificantValue() {
    return getText();
  }

  /** A JSX element is no string literal. */
  @Override
  public boolean isQuotedLiteral() {
    return false;
  }
}
