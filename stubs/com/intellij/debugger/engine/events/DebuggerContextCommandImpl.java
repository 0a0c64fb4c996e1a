// Stand-in for the host Java debugger's DebuggerContextCommandImpl: a manager-thread command that runs in the debugger context's pause.
package com.intellij.debugger.engine.events;

import com.intellij.debugger.engine.SuspendContextImpl;
import com.intellij.debugger.impl.DebuggerContextImpl;
import org.jetbrains.annotations.NotNull;

public abstract class DebuggerContextCommandImpl extends DebuggerCommandImpl {
  private final DebuggerContextImpl myDebuggerContext;

  protected DebuggerContextCommandImpl(@NotNull DebuggerContextImpl debuggerContext) {
    myDebuggerContext = debuggerContext;
  }

  public final @NotNull DebuggerContextImpl getDebuggerContext() {
    return myDebuggerContext;
  }

  public abstract void threadAction(@NotNull SuspendContextImpl suspendContext);

  /** Runs only while the context is paused; otherwise the command is dropped. */
  @Override
  protected final void action() {
    SuspendContextImpl suspendContext = myDebuggerContext.getSuspendContext();
    if (suspendContext != null) {
      threadAction(suspendContext);
    }
  }
}
