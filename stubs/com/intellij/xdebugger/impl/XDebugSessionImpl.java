// Stand-in for the host debugger framework's XDebugSessionImpl: a debug session that runs its debug process, keeps its pause and tells listeners.
package com.intellij.xdebugger.impl;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.impl.ui.XDebugSessionTab;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.event.HyperlinkListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class XDebugSessionImpl implements XDebugSession {
  private final Project myProject;
  private final ExecutionEnvironment myEnvironment;
  private final RunProfile myRunProfile;
  private final List<XDebugSessionListener> myListeners = new CopyOnWriteArrayList<>();
  private final List<AnAction> myRestartActions = new ArrayList<>();
  private final Set<XBreakpoint<?>> myInactiveBreakpoints = Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<>());
  private final List<String> myMessages = new CopyOnWriteArrayList<>();
  private XDebugProcess myDebugProcess;
  private XDebugSessionTab mySessionTab;
  private ExecutionConsole myConsole;
  private volatile XSuspendContext mySuspendContext;
  private volatile XStackFrame myCurrentStackFrame;
  private volatile boolean myStopped;
  private boolean myPauseActionSupported;
  private volatile boolean myBreakpointsMuted;

  public XDebugSessionImpl(@NotNull Project project, @Nullable ExecutionEnvironment environment, @Nullable RunProfile runProfile) {
    myProject = project;
    myEnvironment = environment;
    myRunProfile = runProfile;
  }

  /** Creates the debug process, its console and tab, and registers the breakpoints of the project with it. */
  public @NotNull XDebugProcess init(@NotNull Function<XDebugSession, XDebugProcess> starter) {
    myDebugProcess = starter.apply(this);
    myConsole = myDebugProcess.createConsole();
    mySessionTab = new XDebugSessionTab();
    // the session's window holds the console, so the session is in the console's data context
    if (myConsole != null) com.intellij.ide.DataManager.registerDataProvider(myConsole.getComponent(), id -> DATA_KEY.is(id) ? this : null);
    myDebugProcess.sessionInitialized();
    if (myDebugProcess.checkCanInitBreakpoints()) {
      initBreakpoints();
    }
    XDebuggerManager.getInstance(myProject).getBreakpointManager().addBreakpointRemovedListener(this::breakpointRemoved);
    return myDebugProcess;
  }

  /** A breakpoint removed from the project while the session runs leaves the handlers of its type. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void breakpointRemoved(@NotNull XBreakpoint<?> breakpoint) {
    if (myStopped || !isBreakpointActive(breakpoint)) return;
    for (XBreakpointHandler handler : myDebugProcess.getBreakpointHandlers()) {
      if (handler.getBreakpointTypeClass().isInstance(breakpoint.getType())) handler.unregisterBreakpoint((XBreakpoint)breakpoint, false);
    }
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull XDebugProcess getDebugProcess() {
    return myDebugProcess;
  }

  public @Nullable ExecutionEnvironment getExecutionEnvironment() {
    return myEnvironment;
  }

  public @Nullable XDebugSessionTab getSessionTab() {
    return mySessionTab;
  }

  public void addRestartActions(AnAction @NotNull ... restartActions) {
    Collections.addAll(myRestartActions, restartActions);
  }

  public boolean isBreakpointActive(@NotNull XBreakpoint<?> breakpoint) {
    return breakpoint.isEnabled() && !myBreakpointsMuted && !myInactiveBreakpoints.contains(breakpoint);
  }



  @Override
  public boolean isStopped() {
    return myStopped;
  }

  @Override
  public boolean isSuspended() {
    return mySuspendContext != null;
  }

  @Override
  public @Nullable XSuspendContext getSuspendContext() {
    return mySuspendContext;
  }

  @Override
  public @Nullable XStackFrame getCurrentStackFrame() {
    return myCurrentStackFrame;
  }

  @Override
  public @Nullable XSourcePosition getCurrentPosition() {
    XStackFrame frame = myCurrentStackFrame;
    return frame == null ? null : frame.getSourcePosition();
  }

  @Override
  public void positionReached(@NotNull XSuspendContext suspendContext) {
    // the frame (its source position) first: a session reads as suspended once the context is set
    XExecutionStack stack = suspendContext.getActiveExecutionStack();
    myCurrentStackFrame = stack == null ? null : stack.getTopFrame();
    mySuspendContext = suspendContext;
    for (XDebugSessionListener listener : myListeners) listener.sessionPaused();
  }

  /**
   * This always pauses and returns true, whereas the framework's version also prints the
   * breakpoint's log message and returns false without pausing when the suspend policy is none.
   */
  @Override
  public boolean breakpointReached(@NotNull XBreakpoint<?> breakpoint, @Nullable String evaluatedLogExpression,
                                   @NotNull XSuspendContext suspendContext) {
    ConsoleView console = getConsoleView();
    if (evaluatedLogExpression != null && console != null) {
      console.print(evaluatedLogExpression + "\n", com.intellij.execution.ui.ConsoleViewContentType.NORMAL_OUTPUT);
    }
    positionReached(suspendContext);
    return true;
  }

  /**
   * This does nothing, whereas the framework's version updates the breakpoint's icon to show it as
   * verified.
   */
  @Override
  public void setBreakpointVerified(@NotNull XBreakpoint<?> breakpoint) {
  }

  /**
   * This only records the message, whereas the framework's version also marks the breakpoint
   * invalid in its icon and tooltip.
   */
  @Override
  public void setBreakpointInvalid(@NotNull XLineBreakpoint<?> breakpoint, @Nullable String errorMessage) {
    if (errorMessage != null) myMessages.add(errorMessage);
  }

  @Override
  public void setPauseActionSupported(boolean isSupported) {
    myPauseActionSupported = isSupported;
  }

  /**
   * This does nothing, whereas the framework's version refreshes the session's views.
   */
  @Override
  public void rebuildViews() {
  }

  @Override
  public void reportError(@NotNull String message) {
    myMessages.add(message);
  }

  /**
   * This only records the text and ignores the type and the link listener, whereas the framework's
   * version shows the message as a notification.
   */
  @Override
  public void reportMessage(@NotNull String message, @NotNull MessageType type, @Nullable HyperlinkListener listener) {
    myMessages.add(message);
  }

  /**
   * This only clears the pause and tells the listeners, whereas the framework's version also asks
   * the debug process to resume the program.
   */
  @Override
  public void resume() {
    for (XDebugSessionListener listener : myListeners) listener.beforeSessionResume();
    mySuspendContext = null;
    myCurrentStackFrame = null;
    for (XDebugSessionListener listener : myListeners) listener.sessionResumed();
  }

  @Override
  public void stop() {
    if (myStopped) return;
    myStopped = true;
    if (myDebugProcess != null) myDebugProcess.stopAsync();
    for (XDebugSessionListener listener : myListeners) listener.sessionStopped();
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void initBreakpoints() {
    for (XBreakpointHandler handler : myDebugProcess.getBreakpointHandlers()) {
      for (Object breakpoint : XDebuggerManager.getInstance(myProject).getBreakpointManager().getBreakpoints(handler.getBreakpointTypeClass())) {
        if (isBreakpointActive((XBreakpoint<?>)breakpoint)) handler.registerBreakpoint((XBreakpoint)breakpoint);
      }
    }
  }

  @Override
  public void addSessionListener(@NotNull XDebugSessionListener listener) {
    myListeners.add(listener);
  }

  @Override
  public @Nullable ConsoleView getConsoleView() {
    return myConsole instanceof ConsoleView console ? console : null;
  }

  /**
   * This always returns null, whereas the framework's version returns the run content descriptor
   * of the session's tab.
   */
  @Override
  public @Nullable RunContentDescriptor getRunContentDescriptor() {
    return null;
  }

  @Override
  public @Nullable RunProfile getRunProfile() {
    return myRunProfile;
  }

  @Override
  public @NotNull com.intellij.execution.ui.RunnerLayoutUi getUI() {
    return mySessionTab.getUi();
  }

  /** Takes the enabled breakpoints from the debug process's handlers while muted, and gives them back when unmuted. */
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void setBreakpointMuted(boolean muted) {
    if (myBreakpointsMuted == muted) return;
    myBreakpointsMuted = muted;
    for (XBreakpointHandler handler : myDebugProcess.getBreakpointHandlers()) {
      for (Object breakpoint : XDebuggerManager.getInstance(myProject).getBreakpointManager().getBreakpoints(handler.getBreakpointTypeClass())) {
        if (!((XBreakpoint<?>)breakpoint).isEnabled() || myInactiveBreakpoints.contains(breakpoint)) continue;
        if (muted) handler.unregisterBreakpoint((XBreakpoint)breakpoint, false); else handler.registerBreakpoint((XBreakpoint)breakpoint);
      }
    }
  }
}
