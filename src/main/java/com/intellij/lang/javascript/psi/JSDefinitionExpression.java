package com.intellij.lang.javascript.psi;

/**
 * PSI of a definition expression node.
 */
public interface JSDefinitionExpression extends JSExpression {
  @org.jetbrains.annotations.Nullable JSQualifiedName getNamespace();
}
