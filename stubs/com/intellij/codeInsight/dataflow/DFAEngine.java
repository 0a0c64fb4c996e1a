// Stand-in for the host platform's DFAEngine: a forward worklist dataflow analysis over the instructions of a control flow.
package com.intellij.codeInsight.dataflow;

import com.intellij.codeInsight.controlflow.Instruction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DFAEngine<E> {
  private static final int MAX_STEPS_PER_INSTRUCTION = 50;

  private final Instruction[] myFlow;
  private final DfaInstance<E> myDfa;
  private final Semilattice<E> mySemilattice;

  public DFAEngine(Instruction @NotNull [] flow, @NotNull DfaInstance<E> dfa, @NotNull Semilattice<E> semilattice) {
    myFlow = flow;
    myDfa = dfa;
    mySemilattice = semilattice;
  }

  /**
   * The state after each instruction, by instruction number: each instruction's state is the join of its visited
   * predecessors' states (the initial state where there is none) passed through the transfer function; an instruction whose
   * state changed puts its successors back on the worklist until nothing changes.
   */
  public @NotNull List<E> performDFA() throws DFALimitExceededException {
    int count = myFlow.length;
    List<E> info = new ArrayList<>(count);
    for (int i = 0; i < count; i++) info.add(null);
    boolean[] visited = new boolean[count];
    boolean[] queued = new boolean[count];
    Deque<Instruction> worklist = new ArrayDeque<>(Arrays.asList(myFlow));
    Arrays.fill(queued, true);
    int limit = MAX_STEPS_PER_INSTRUCTION * Math.max(count, 1);
    int steps = 0;
    while (!worklist.isEmpty()) {
      if (++steps > limit) throw new DFALimitExceededException("Dataflow analysis took more than " + limit + " steps");
      Instruction instruction = worklist.poll();
      int num = instruction.num();
      queued[num] = false;
      List<E> ins = new ArrayList<>();
      for (Instruction pred : instruction.allPred()) {
        if (visited[pred.num()]) ins.add(info.get(pred.num()));
      }
      E in = ins.isEmpty() ? myDfa.initial() : mySemilattice.join(ins);
      E out = myDfa.fun(in, instruction);
      if (visited[num] && mySemilattice.eq(out, info.get(num))) continue;
      info.set(num, out);
      visited[num] = true;
      for (Instruction succ : instruction.allSucc()) {
        if (!queued[succ.num()]) {
          queued[succ.num()] = true;
          worklist.add(succ);
        }
      }
    }
    return info;
  }
}
