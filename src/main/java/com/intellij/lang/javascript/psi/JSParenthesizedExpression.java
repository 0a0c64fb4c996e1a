package com.intellij.lang.javascript.psi;

public interface JSParenthesizedExpression extends JSExpression {
}
