// Stand-in for the host Java debugger's EvaluationContext: where an evaluation runs (process, pause, frame).
package com.intellij.debugger.engine.evaluation;

import com.intellij.debugger.engine.DebugProcess;
import org.jetbrains.annotations.NotNull;

public interface EvaluationContext {
  @NotNull DebugProcess getDebugProcess();
}
