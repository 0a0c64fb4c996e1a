// Stand-in for the host Java debugger's Breakpoint: the Java side of a user's breakpoint, making its requests in a debug process.
package com.intellij.debugger.ui.breakpoints;

import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.debugger.requests.ClassPrepareRequestor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import org.jetbrains.annotations.NotNull;

public abstract class Breakpoint<P extends XBreakpointProperties> implements ClassPrepareRequestor {
  protected final Project myProject;
  protected final XBreakpoint<P> myXBreakpoint;

  protected Breakpoint(@NotNull Project project, @NotNull XBreakpoint<P> xBreakpoint) {
    myProject = project;
    myXBreakpoint = xBreakpoint;
  }

  public abstract void createRequest(@NotNull DebugProcessImpl debugProcess);
}
