package com.intellij.lang.javascript.psi;

public interface JSArgumentList extends JSElement {
}
