package com.intellij.lang.javascript.psi;

/**
 * An element that a documentation comment may describe.
 */
public interface JSDocOwner extends JSElement {
  /**
   * Whether the element is marked deprecated (by its documentation comment or a decorator).
   */
  boolean isDeprecated();
}
