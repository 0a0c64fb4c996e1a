// Stand-in for the host platform's dataflow DfaInstance: the transfer function of one instruction and the state at the start.
package com.intellij.codeInsight.dataflow;

import com.intellij.codeInsight.controlflow.Instruction;

import org.jetbrains.annotations.NotNull;

public interface DfaInstance<E> {
  E fun(E e, Instruction instruction);

  @NotNull E initial();
}
