package com.intellij.lang.javascript.psi;

public interface JSSwitchStatement extends JSStatement {
}
