package com.intellij.lang.javascript.psi;

/**
 * An element that a {@code noinspection} comment written before it can suppress inspections in:
 * a statement, a function, a class or a whole file.
 */
public interface JSSuppressionHolder extends JSElement {
}
