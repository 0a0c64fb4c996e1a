// Stand-in for the host platform's control-flow Instruction: one node of a control-flow graph, at an element (null for entry/exit nodes).
package com.intellij.codeInsight.controlflow;

import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Instruction {
  @Nullable PsiElement getElement();

  @NotNull Collection<Instruction> allSucc();

  @NotNull Collection<Instruction> allPred();

  int num();
}
