package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reference from a property of an object destructuring pattern to the property it reads from the value the pattern
 * is initialized with ({@code a} in {@code const {a} = {a: 1}} refers to the {@code a: 1} property).
 */
public class JSDestructuringPropertyReference extends PsiReferenceBase<JSDestructuringProperty> {
  public JSDestructuringPropertyReference(@NotNull JSDestructuringProperty property) {
    super(property);
  }

  /** The property name the pattern reads: the key before the colon, or the variable's name for a shorthand property. */
  public @Nullable String getPropertyName() {
    ASTNode first = getElement().getNode().getFirstChildNode();
    while (first != null && first.getFirstChildNode() != null) {
      first = first.getFirstChildNode();
    }
    if (first != null && (first.getElementType() == JSTokenTypes.STRING_LITERAL || first.getElementType() == JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL)) {
      return StringUtil.unquoteString(first.getText());
    }
    return first != null && first.getElementType() == JSTokenTypes.IDENTIFIER ? first.getText() : null;
  }

  /** The property of the same name in the object literal the pattern is initialized with; null for any other value. */
  @Override
  public @Nullable PsiElement resolve() {
    String name = getPropertyName();
    PsiElement pattern = getElement().getParent();
    PsiElement declaration = pattern instanceof JSDestructuringContainer ? pattern.getParent() : null;
    if (name == null || !(declaration instanceof JSDestructuringElement) || !((JSDestructuringElement)declaration).hasOwnInitializer()) {
      return null;
    }
    ASTNode eq = declaration.getNode().findChildByType(JSTokenTypes.EQ);
    for (ASTNode node = eq != null ? eq.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSExpression) {
        JSExpression value = JSUtils.unparenthesize((JSExpression)node.getPsi());
        return value instanceof JSObjectLiteralExpression ? ((JSObjectLiteralExpression)value).findProperty(name) : null;
      }
    }
    return null;
  }
}
