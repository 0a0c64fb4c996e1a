// Stand-in for the host Java debugger's EvaluationContextImpl: an evaluation in a pause, a frame and its this object.
package com.intellij.debugger.engine.evaluation;

import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.debugger.engine.SuspendContextImpl;
import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.sun.jdi.Value;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EvaluationContextImpl implements EvaluationContext {
  /**
   * The frame and this object are stored, but unlike the host class this stub has no getters for
   * them.
   */
  private final SuspendContextImpl mySuspendContext;
  private final StackFrameProxyImpl myFrameProxy;
  private final Value myThisObject;

  public EvaluationContextImpl(@NotNull SuspendContextImpl suspendContext, @Nullable StackFrameProxyImpl frameProxy, @Nullable Value thisObject) {
    mySuspendContext = suspendContext;
    myFrameProxy = frameProxy;
    myThisObject = thisObject;
  }

  @Override
  public @NotNull DebugProcessImpl getDebugProcess() {
    return mySuspendContext.getDebugProcess();
  }
}
