package com.intellij.lang.javascript.psi.controlflow.instruction;

/**
 * An instruction that the flow may find unreachable (after a call that never returns).
 */
public interface JSInstructionWithReachability {
  boolean isReachable();
}
