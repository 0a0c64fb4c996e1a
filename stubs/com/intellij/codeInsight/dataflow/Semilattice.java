// Stand-in for the host platform's dataflow Semilattice: how the states of several predecessors join, and when two states are equal.
package com.intellij.codeInsight.dataflow;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface Semilattice<E> {
  E join(@NotNull List<E> ins);

  boolean eq(@NotNull E e1, @NotNull E e2);
}
