// Stand-in for the host platform's ControlFlow: the instructions of a control-flow graph, in order.
package com.intellij.codeInsight.controlflow;

import org.jetbrains.annotations.NotNull;

public interface ControlFlow {
  Instruction @NotNull [] getInstructions();
}
