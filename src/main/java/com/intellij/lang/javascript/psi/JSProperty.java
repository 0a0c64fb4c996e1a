package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import org.jetbrains.annotations.Nullable;

/**
 * A property of an object literal.
 */
public interface JSProperty extends JSElement {
  /** The property's name: its identifier, or the text of a quoted name; null where there is none. */
  default @Nullable String getName() {
    ASTNode name = getNode().findChildByType(JSTokenTypes.IDENTIFIER);
    if (name != null) return name.getText();
    ASTNode quoted = getNode().findChildByType(JSTokenTypes.STRING_LITERAL);
    return quoted != null && quoted.getTextLength() >= 2 ? quoted.getText().substring(1, quoted.getTextLength() - 1) : null;
  }

  /** The value after the colon; null where there is none (a shorthand or a method). */
  @Nullable JSExpression getValue();

  /** Whether this is a property getter ({@code get x() {}}). */
  boolean isGetProperty();

  /** The function that gives the property its value: a method, an accessor, or a function expression as the value; else null. */
  @Nullable JSFunction tryGetFunctionInitializer();
}
