package com.intellij.lang.javascript.psi;

/**
 * A block of statements in braces; function bodies are blocks too.
 */
public interface JSBlockStatement extends JSStatement, JSStatementList {
}
