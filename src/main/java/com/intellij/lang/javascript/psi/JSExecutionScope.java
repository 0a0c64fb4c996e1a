package com.intellij.lang.javascript.psi;

/**
 * A scope that code runs in: a file, a function, a class static block.
 */
public interface JSExecutionScope extends JSControlFlowScope {
  /**
   * Whether the control flow of this scope is built on its own and not as part of an enclosing scope's flow.
   */
  default boolean isTopmostControlFlowScope() {
    return false;
  }
}
