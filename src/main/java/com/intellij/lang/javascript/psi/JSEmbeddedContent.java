package com.intellij.lang.javascript.psi;

/**
 * PSI of a embedded content node.
 */
public interface JSEmbeddedContent extends JSElement {
}
