// Stand-in for the host debugger framework's XBreakpointHandler: tells a debug process when breakpoints of one type are added or removed.
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.NotNull;

public abstract class XBreakpointHandler<B extends XBreakpoint<?>> {
  private final Class<? extends XBreakpointType<?, ?>> myBreakpointTypeClass;

  protected XBreakpointHandler(@NotNull Class<? extends XBreakpointType<?, ?>> breakpointTypeClass) {
    myBreakpointTypeClass = breakpointTypeClass;
  }

  public abstract void registerBreakpoint(@NotNull B breakpoint);

  public abstract void unregisterBreakpoint(@NotNull B breakpoint, boolean temporary);

  @SuppressWarnings("unchecked")
  public final @NotNull Class<? extends XBreakpointType<B, ?>> getBreakpointTypeClass() {
    return (Class<? extends XBreakpointType<B, ?>>)(Class<?>)myBreakpointTypeClass;
  }
}
