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

  /** The tag's name: {@code Foo} for {@code <Foo bar={1}/>}, {@code a.B} for {@code <a.B/>}; null for a fragment ({@code <>}). */
  public @Nullable String getName() {
    String text = getText();
    int start = text.indexOf('<') + 1;
    int end = start;
    while (end < text.length() && (Character.isJavaIdentifierPart(text.charAt(end)) || ".-:".indexOf(text.charAt(end)) >= 0)) end++;
    return end > start ? text.substring(start, end) : null;
  }

  /** A JSX element is no string literal. */
  @Override
  public boolean isQuotedLiteral() {
    return false;
  }
}
