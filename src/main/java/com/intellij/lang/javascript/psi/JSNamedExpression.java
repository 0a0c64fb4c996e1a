package com.intellij.lang.javascript.psi;

/**
 * An expression that carries its own name (a named function or class expression); the name binds only inside it.
 */
public interface JSNamedExpression extends JSExpression, JSNamedElement {
}
