package com.intellij.lang.javascript.psi;

public interface JSIndexedPropertyAccessExpression extends JSExpression {
}
