package com.intellij.lang.javascript.psi;

public interface JSForInStatement extends JSLoopStatement {
}
