// Stand-in for the host Java debugger's SuspendContextImpl: one pause of the debuggee, on the thread that stopped.
package com.intellij.debugger.engine;

import com.intellij.debugger.jdi.ThreadReferenceProxyImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SuspendContextImpl implements SuspendContext {
  private final DebugProcessImpl myDebugProcess;
  private final ThreadReferenceProxyImpl myThread;

  public SuspendContextImpl(@NotNull DebugProcessImpl debugProcess, @Nullable ThreadReferenceProxyImpl thread) {
    myDebugProcess = debugProcess;
    myThread = thread;
  }

  @Override
  public @NotNull DebugProcessImpl getDebugProcess() {
    return myDebugProcess;
  }
}
