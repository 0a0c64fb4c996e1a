package com.intellij.lang.javascript.psi;

public interface JSExpressionStatement extends JSStatement {
}
