package com.intellij.lang.javascript.psi.controlflow;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.lang.javascript.psi.JSControlFlowScope;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the control flow built for each scope of the project until the scope changes.
 */
@Service(Service.Level.PROJECT)
public final class JSControlFlowService {
  private final Map<JSControlFlowScope, JSControlFlow> myFlows = ContainerUtil.createConcurrentWeakMap();

  public static @NotNull JSControlFlowService getService(@NotNull Project project) {
    return project.getService(JSControlFlowService.class);
  }

  /** Drops the flow kept for the scope, so the next request builds it from the changed tree. */
  public void resetControlFlow(@NotNull JSControlFlowScope scope) {
    myFlows.remove(scope);
  }

  /** The control flow of the scope, built on first request. */
  public @NotNull JSControlFlow getControlFlow(@NotNull JSControlFlowScope scope) {
    return myFlows.computeIfAbsent(scope, s -> new JSControlFlowBuilder().buildControlFlow(s));
  }

  /** The control flow of one scope. */
  public interface JSControlFlow extends ControlFlow {
    /** Whether no path from the entry leads to the instruction. */
    boolean isCFUnreachable(@NotNull Instruction instruction);
  }
}
