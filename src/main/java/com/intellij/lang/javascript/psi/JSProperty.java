package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.lang.javascript.JSKeywordSets;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property of an object literal.
 */
public interface JSProperty extends JSNamedElement {
  /** The property's name: the name leaf before the colon (a string unquoted); null for a computed name or where there is none. */
  @Override
  default @Nullable String getName() {
    ASTNode first = getNode().getFirstChildNode();
    if (first == null || first.getFirstChildNode() != null) return null;
    return JSTokenTypes.STRING_LITERALS.contains(first.getElementType()) ? StringUtil.unquoteString(first.getText()) : first.getText();
  }

  @Override
  default PsiElement setName(@NotNull String name) {
    ASTNode leaf = getNode().getFirstChildNode();
    if (leaf == null || leaf.getFirstChildNode() != null) throw new IncorrectOperationException("A property without a name is not renamed: " + name);
    // a quoted name keeps its quotes
    boolean quoted = JSTokenTypes.STRING_LITERALS.contains(leaf.getElementType());
    String quote = quoted ? leaf.getText().substring(0, 1) : "";
    leaf.getPsi().replace(JSChangeUtil.createTokenElement(this, quoted ? leaf.getElementType() : JSTokenTypes.IDENTIFIER, quote + name + quote));
    return this;
  }

  /** The value after the colon; null where there is none (a shorthand or a method). */
  @Nullable JSExpression getValue();

  /** Whether this is a property getter ({@code get x() {}}). */
  boolean isGetProperty();

  /** The function that gives the property its value: a method, an accessor, or a function expression as the value; else null. */
  @Nullable JSFunction tryGetFunctionInitializer();

  /** The identifier (or string or number literal) the name is written in; null where none is. */
  default @Nullable PsiElement getNameIdentifier() {
    ASTNode name = getNode().findChildByType(JSKeywordSets.PROPERTY_NAMES);
    return name != null ? name.getPsi() : null;
  }
}
