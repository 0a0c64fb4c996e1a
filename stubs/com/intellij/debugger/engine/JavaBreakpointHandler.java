// Stand-in for the host Java debugger's JavaBreakpointHandler: turns the user's breakpoints of one type into Java breakpoints of a debug process.
package com.intellij.debugger.engine;

import com.intellij.debugger.engine.events.DebuggerCommandImpl;
import com.intellij.debugger.ui.breakpoints.Breakpoint;
import com.intellij.openapi.util.Key;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaBreakpointHandler extends XBreakpointHandler {
  private static final Key<Breakpoint<?>> JAVA_BREAKPOINT = Key.create("java.breakpoint");

  protected final DebugProcessImpl myProcess;

  public JavaBreakpointHandler(@NotNull Class<? extends XBreakpointType<?, ?>> breakpointTypeClass, DebugProcessImpl process) {
    super(breakpointTypeClass);
    myProcess = process;
  }

  protected @Nullable Breakpoint createJavaBreakpoint(@NotNull XBreakpoint xBreakpoint) {
    return null;
  }

  /** Makes the breakpoint's Java breakpoint once, then its requests on the manager thread. */
  @Override
  public void registerBreakpoint(@NotNull XBreakpoint breakpoint) {
    // This stub caches the Java breakpoint under its own private key and, unlike the platform
    // handler, does not add it to the project's breakpoint manager.
    Breakpoint<?> javaBreakpoint = breakpoint.getUserData(JAVA_BREAKPOINT);
    if (javaBreakpoint == null) {
      javaBreakpoint = createJavaBreakpoint(breakpoint);
      breakpoint.putUserData(JAVA_BREAKPOINT, javaBreakpoint);
    }
    if (javaBreakpoint != null) {
      Breakpoint<?> bpt = javaBreakpoint;
      myProcess.getManagerThread().schedule(new DebuggerCommandImpl() {
        @Override
        protected void action() {
          bpt.createRequest(myProcess);
        }
      });
    }
  }

  @Override
  public void unregisterBreakpoint(@NotNull XBreakpoint breakpoint, boolean temporary) {
    Breakpoint<?> javaBreakpoint = breakpoint.getUserData(JAVA_BREAKPOINT);
    if (javaBreakpoint != null) {
      myProcess.getManagerThread().schedule(new DebuggerCommandImpl() {
        @Override
        protected void action() {
          myProcess.getRequestsManager().deleteRequest(javaBreakpoint);
        }
      });
    }
  }
}
