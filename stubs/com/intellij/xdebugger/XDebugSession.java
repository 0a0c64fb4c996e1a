// Stand-in for the host debugger framework's XDebugSession: a running debug session as its debug process sees it.
package com.intellij.xdebugger;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.event.HyperlinkListener;

/**
 * Each method is abstract, so the implementing class decides what every call does.
 */
public interface XDebugSession {
  com.intellij.openapi.actionSystem.DataKey<XDebugSession> DATA_KEY = com.intellij.openapi.actionSystem.DataKey.create("xdebugger.session");

  @NotNull Project getProject();

  @NotNull XDebugProcess getDebugProcess();

  boolean isStopped();

  boolean isSuspended();

  @Nullable XSuspendContext getSuspendContext();

  @Nullable XStackFrame getCurrentStackFrame();

  @Nullable XSourcePosition getCurrentPosition();

  void positionReached(@NotNull XSuspendContext suspendContext);

  boolean breakpointReached(@NotNull XBreakpoint<?> breakpoint, @Nullable String evaluatedLogExpression, @NotNull XSuspendContext suspendContext);

  void setBreakpointVerified(@NotNull XBreakpoint<?> breakpoint);

  void setBreakpointInvalid(@NotNull XLineBreakpoint<?> breakpoint, @Nullable String errorMessage);

  void setPauseActionSupported(boolean isSupported);

  void rebuildViews();

  void reportError(@NotNull String message);

  void reportMessage(@NotNull String message, @NotNull MessageType type, @Nullable HyperlinkListener listener);

  void resume();

  void stop();

  void initBreakpoints();

  void addSessionListener(@NotNull XDebugSessionListener listener);

  @Nullable ConsoleView getConsoleView();

  @Nullable RunContentDescriptor getRunContentDescriptor();

  @Nullable RunProfile getRunProfile();

  /** The tabs of the session's debugger window. */
  @NotNull com.intellij.execution.ui.RunnerLayoutUi getUI();

  /** Mutes (or unmutes) every breakpoint of the session. */
  void setBreakpointMuted(boolean muted);
}
