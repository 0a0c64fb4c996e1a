// Stand-in for the host Java debugger's LineBreakpoint: stops the debuggee at the JVM locations of a source line, as each class of the line is prepared.
package com.intellij.debugger.ui.breakpoints;

import com.intellij.debugger.SourcePosition;
import com.intellij.debugger.engine.DebugProcess;
import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.sun.jdi.Location;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.request.ClassPrepareRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineBreakpoint<P extends XBreakpointProperties> extends Breakpoint<P> {
  protected LineBreakpoint(@NotNull Project project, @NotNull XBreakpoint<P> xBreakpoint) {
    super(project, xBreakpoint);
  }

  public @NotNull LineBreakpoint<P> init() {
    return this;
  }

  /** The breakpoint's line in its PSI file, null when the file is gone. */
  public @Nullable SourcePosition getSourcePosition() {
    XSourcePosition position = myXBreakpoint.getSourcePosition();
    if (position == null) return null;
    PsiFile file = ReadAction.compute(() -> PsiManager.getInstance(myProject).findFile(position.getFile()));
    return file == null ? null : SourcePosition.createFromLine(file, position.getLine());
  }

  /** Waits for the position's classes to be prepared, and sets the breakpoint in those already prepared. */
  @Override
  public void createRequest(@NotNull DebugProcessImpl debugProcess) {
    SourcePosition position = getSourcePosition();
    if (position == null) return;
    ClassPrepareRequest request = debugProcess.getPositionManager().createPrepareRequest(this, position);
    if (request != null) request.enable();
    for (ReferenceType type : debugProcess.getPositionManager().getAllClasses(position)) {
      processClassPrepare(debugProcess, type);
    }
  }

  @Override
  public void processClassPrepare(DebugProcess debuggerProcess, ReferenceType referenceType) {
    DebugProcessImpl process = (DebugProcessImpl)debuggerProcess;
    SourcePosition position = getSourcePosition();
    if (position == null) return;
    for (Location location : process.getPositionManager().locationsOfLine(referenceType, position)) {
      process.getRequestsManager().createBreakpointRequest(this, location).enable();
    }
  }
}
