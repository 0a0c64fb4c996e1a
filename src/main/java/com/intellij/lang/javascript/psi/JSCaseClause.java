package com.intellij.lang.javascript.psi;

public interface JSCaseClause extends JSElement {
}
