package com.intellij.lang.javascript.psi;

public interface JSBinaryExpression extends JSExpression {
}
