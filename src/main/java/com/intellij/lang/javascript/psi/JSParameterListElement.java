package com.intellij.lang.javascript.psi;

/**
 * An element of a parameter list: a parameter or a destructuring parameter.
 */
public interface JSParameterListElement extends JSElement, JSParameterItem, JSTypeDeclarationOwner {
}
