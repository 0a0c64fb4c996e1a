// Stand-in for the host Java debugger's DebuggerContextImpl: the current pause and frame of a debug process.
package com.intellij.debugger.impl;

import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.debugger.engine.SuspendContextImpl;
import com.intellij.debugger.engine.evaluation.EvaluationContextImpl;
import com.intellij.debugger.jdi.StackFrameProxyImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DebuggerContextImpl {
  private final DebugProcessImpl myDebugProcess;
  private final SuspendContextImpl mySuspendContext;
  private final StackFrameProxyImpl myFrameProxy;

  public DebuggerContextImpl(@NotNull DebugProcessImpl debugProcess, @Nullable SuspendContextImpl suspendContext, @Nullable StackFrameProxyImpl frameProxy) {
    myDebugProcess = debugProcess;
    mySuspendContext = suspendContext;
    myFrameProxy = frameProxy;
  }

  public @Nullable SuspendContextImpl getSuspendContext() {
    return mySuspendContext;
  }

  /** An evaluation in the current pause and frame; null when nothing is paused. */
  public @Nullable EvaluationContextImpl createEvaluationContext() {
    return mySuspendContext == null ? null : new EvaluationContextImpl(mySuspendContext, myFrameProxy, null);
  }
}
