package com.intellij.lang.javascript.psi;

public interface JSPrefixExpression extends JSExpression {
}
