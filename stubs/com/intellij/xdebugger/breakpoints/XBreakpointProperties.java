// Stand-in for the host debugger framework's XBreakpointProperties: the state a breakpoint type keeps for each breakpoint.
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.Nullable;

public abstract class XBreakpointProperties<T> {
  public abstract @Nullable T getState();

  public abstract void loadState(T state);
}
