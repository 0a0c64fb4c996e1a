// Stand-in for the host debugger framework's XDebugProcess: the engine side of a debug session; the session calls it to step, pause and stop.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;
import com.intellij.xdebugger.ui.XDebugTabLayouter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import javax.swing.event.HyperlinkListener;

public abstract class XDebugProcess {
  private final XDebugSession mySession;
  private ProcessHandler myProcessHandler;

  protected XDebugProcess(@NotNull XDebugSession session) {
    mySession = session;
  }

  public final @NotNull XDebugSession getSession() {
    return mySession;
  }

  public abstract @NotNull XDebuggerEditorsProvider getEditorsProvider();

  public XBreakpointHandler<?> @NotNull [] getBreakpointHandlers() {
    return new XBreakpointHandler[0];
  }

  public @Nullable XSmartStepIntoHandler<?> getSmartStepIntoHandler() {
    return null;
  }

  public void sessionInitialized() {
  }

  public void startPausing() {
  }

  public void startStepOver(@Nullable XSuspendContext context) {
  }

  public void startForceStepInto(@Nullable XSuspendContext context) {
    startStepInto(context);
  }

  public void startStepInto(@Nullable XSuspendContext context) {
  }

  public void startStepOut(@Nullable XSuspendContext context) {
  }

  public void stop() {
  }

  public @NotNull Promise<Object> stopAsync() {
    stop();
    return Promises.resolvedPromise(null);
  }

  public void resume(@Nullable XSuspendContext context) {
  }

  public void runToPosition(@NotNull XSourcePosition position, @Nullable XSuspendContext context) {
  }

  public boolean checkCanPerformCommands() {
    return true;
  }

  public boolean checkCanInitBreakpoints() {
    return true;
  }

  /**
   * When doGetProcessHandler gives null, this stub returns null and asks again on the next call;
   * the host puts a default handler in its place.
   */
  public final ProcessHandler getProcessHandler() {
    if (myProcessHandler == null) {
      myProcessHandler = doGetProcessHandler();
    }
    return myProcessHandler;
  }

  protected @Nullable ProcessHandler doGetProcessHandler() {
    return null;
  }

  /**
   * This stub throws; the host builds a plain text console for the session's project.
   */
  public @NotNull ExecutionConsole createConsole() {
    throw new UnsupportedOperationException("no console");
  }

  public @Nullable XDebuggerEvaluator getEvaluator() {
    XStackFrame frame = mySession.getCurrentStackFrame();
    return frame == null ? null : frame.getEvaluator();
  }

  public boolean isValuesCustomSorted() {
    return false;
  }

  public boolean isLibraryFrameFilterSupported() {
    return false;
  }

  public String getCurrentStateMessage() {
    return mySession.isStopped() ? "Disconnected" : "Connected";
  }

  public @Nullable HyperlinkListener getCurrentStateHyperlinkListener() {
    return null;
  }

  public @NotNull XDebugTabLayouter createTabLayouter() {
    return new XDebugTabLayouter() {
    };
  }

  public void registerAdditionalActions(@NotNull DefaultActionGroup leftToolbar, @NotNull DefaultActionGroup topToolbar,
                                        @NotNull DefaultActionGroup settings) {
  }

  public boolean dependsOnPlugin(@NotNull IdeaPluginDescriptor descriptor) {
    return false;
  }
}
