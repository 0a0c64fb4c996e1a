package com.intellij.lang.javascript.types;

/**
 * Marks the element types whose nodes are expressions, beyond those listed in JSElementTypes.EXPRESSIONS.
 */
public interface JSExpressionElementType {
}
