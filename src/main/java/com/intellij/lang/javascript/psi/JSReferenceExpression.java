package com.intellij.lang.javascript.psi;

public interface JSReferenceExpression extends JSExpression {
}
