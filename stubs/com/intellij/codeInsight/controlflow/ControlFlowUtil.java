// Stand-in for the host platform's ControlFlowUtil: lookups in the instructions of a control flow.
package com.intellij.codeInsight.controlflow;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class ControlFlowUtil {
  private ControlFlowUtil() {
  }

  /**
   * The index of the instruction at the element; -1 where there is none.
   */
  public static int findInstructionNumberByElement(Instruction @NotNull [] flow, @NotNull PsiElement element) {
    for (int i = 0; i < flow.length; i++) {
      if (element == flow[i].getElement()) return i;
    }
    return -1;
  }
}
