package com.intellij.lang.javascript.psi;

public interface JSIfStatement extends JSStatement {
}
