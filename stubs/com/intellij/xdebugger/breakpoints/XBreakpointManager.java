// Stand-in for the host debugger framework's XBreakpointManager: the breakpoints of a project, kept in memory.
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XBreakpointManager {
  private final List<XBreakpoint<?>> myBreakpoints = new CopyOnWriteArrayList<>();
  private final List<java.util.function.Consumer<XBreakpoint<?>>> myRemovedListeners = new CopyOnWriteArrayList<>();

  /**
   * Adding a breakpoint notifies no one in this stub, so a running session never registers it with
   * its handlers; the host sends breakpointAdded to its breakpoint listeners, and sessions
   * register the breakpoint from there.
   */
  public void addBreakpoint(@NotNull XBreakpoint<?> breakpoint) {
    myBreakpoints.add(breakpoint);
  }

  public void removeBreakpoint(@NotNull XBreakpoint<?> breakpoint) {
    if (myBreakpoints.remove(breakpoint)) {
      for (java.util.function.Consumer<XBreakpoint<?>> listener : myRemovedListeners) listener.accept(breakpoint);
    }
  }

  /** Tells the listener of each breakpoint removed from now on (the host's breakpoint listener: a debug session unregisters it). */
  public void addBreakpointRemovedListener(@NotNull java.util.function.Consumer<XBreakpoint<?>> listener) {
    myRemovedListeners.add(listener);
  }

  public XBreakpoint<?> @NotNull [] getAllBreakpoints() {
    return myBreakpoints.toArray(new XBreakpoint[0]);
  }

  @SuppressWarnings("unchecked")
  public <B extends XBreakpoint<?>> @NotNull Collection<? extends B> getBreakpoints(@NotNull Class<? extends XBreakpointType<B, ?>> typeClass) {
    List<B> result = new ArrayList<>();
    for (XBreakpoint<?> breakpoint : myBreakpoints) {
      if (typeClass.isInstance(breakpoint.getType())) result.add((B)breakpoint);
    }
    return result;
  }

  /** Adds an enabled breakpoint of the type, stopping all threads when hit. */
  public <T extends XBreakpointProperties> @NotNull XBreakpoint<T> addBreakpoint(@NotNull XBreakpointType<XBreakpoint<T>, T> type,
                                                                                 @org.jetbrains.annotations.Nullable T properties) {
    XBreakpoint<T> breakpoint = new PlainBreakpoint<>(type, properties, null, -1);
    addBreakpoint(breakpoint);
    return breakpoint;
  }

  /** Adds an enabled breakpoint of the type on the line (0-based) of the file, stopping all threads when hit. */
  public <T extends XBreakpointProperties> @NotNull XLineBreakpoint<T> addLineBreakpoint(@NotNull XLineBreakpointType<T> type, @NotNull String fileUrl,
                                                                                         int line, @org.jetbrains.annotations.Nullable T properties) {
    XLineBreakpoint<T> breakpoint = new PlainBreakpoint<>(type, properties, fileUrl, line);
    addBreakpoint(breakpoint);
    return breakpoint;
  }


  private static final class PlainBreakpoint<T extends XBreakpointProperties> extends com.intellij.openapi.util.UserDataHolderBase
    implements XLineBreakpoint<T> {
    private final XBreakpointType<?, T> myType;
    private final T myProperties;
    private final String myFileUrl;
    private final int myLine;
    private volatile boolean myEnabled = true;
    private volatile com.intellij.xdebugger.XExpression myLogExpression;
    private volatile com.intellij.xdebugger.XExpression myCondition;

    PlainBreakpoint(@NotNull XBreakpointType<?, T> type, T properties, String fileUrl, int line) {
      myType = type;
      myProperties = properties;
      myFileUrl = fileUrl;
      myLine = line;
    }

    @Override
    public boolean isEnabled() {
      return myEnabled;
    }

    /**
     * Enabling or disabling notifies no listener in this stub; the host reports it as a breakpoint
     * change.
     */
    @Override
    public void setEnabled(boolean enabled) {
      myEnabled = enabled;
    }

    @Override
    public @NotNull XBreakpointType<?, T> getType() {
      return myType;
    }

    @Override
    public T getProperties() {
      return myProperties;
    }

    @Override
    public com.intellij.xdebugger.XSourcePosition getSourcePosition() {
      if (myFileUrl == null) return null;
      com.intellij.openapi.vfs.VirtualFile file = com.intellij.openapi.vfs.VirtualFileManager.getInstance().findFileByUrl(myFileUrl);
      return com.intellij.xdebugger.XDebuggerUtil.getInstance().createPosition(file, myLine);
    }

    /**
     * This stub always gives ALL; in the host the policy comes from the breakpoint's own setting.
     */
    @Override
    public @NotNull SuspendPolicy getSuspendPolicy() {
      return SuspendPolicy.ALL;
    }

    @Override
    public com.intellij.xdebugger.XExpression getLogExpressionObject() {
      return myLogExpression;
    }

    @Override
    public void setLogExpressionObject(com.intellij.xdebugger.XExpression expression) {
      myLogExpression = expression;
    }

    @Override
    public com.intellij.xdebugger.XExpression getConditionExpression() {
      return myCondition;
    }

    @Override
    public void setConditionExpression(com.intellij.xdebugger.XExpression condition) {
      myCondition = condition;
    }

    /**
     * This stub always gives false; the host reflects the breakpoint's log-message option.
     */
    @Override
    public boolean isLogMessage() {
      return false;
    }

    @Override
    public int getLine() {
      return myLine;
    }

    @Override
    public @NotNull String getFileUrl() {
      return myFileUrl == null ? "" : myFileUrl;
    }

    /**
     * This stub gives the raw URL; for local files the host gives a system-dependent file path.
     */
    @Override
    public @NotNull String getPresentableFilePath() {
      return getFileUrl();
    }

    @Override
    public @NotNull String getShortFilePath() {
      String url = getFileUrl();
      return url.substring(url.lastIndexOf('/') + 1);
    }
  }
}
