// Stand-in for the host debugger framework's XDebuggerManager: the project's breakpoint manager and debug sessions.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class XDebuggerManager {
  private static final Map<Project, XDebuggerManager> ourManagers = new ConcurrentHashMap<>();

  private final XBreakpointManager myBreakpointManager = new XBreakpointManager();
  private final List<XDebugSession> mySessions = new ArrayList<>();

  /**
   * Managers are held in a static map keyed by project; the host gets the manager as a project
   * service.
   */
  public static @NotNull XDebuggerManager getInstance(@NotNull Project project) {
    return ourManagers.computeIfAbsent(project, p -> new XDebuggerManager());
  }

  public @NotNull XBreakpointManager getBreakpointManager() {
    return myBreakpointManager;
  }


  /**
   * This stub never drops sessions from the list, so this is the last one started, stopped or not;
   * the host gives the active session.
   */
  public synchronized @Nullable XDebugSession getCurrentSession() {
    return mySessions.isEmpty() ? null : mySessions.get(mySessions.size() - 1);
  }

  /** Starts a session: the starter makes its debug process, which gets the project's breakpoints. */
  public @NotNull XDebugSession startSession(@NotNull com.intellij.execution.runners.ExecutionEnvironment environment,
                                             @NotNull XDebugProcessStarter starter) throws com.intellij.execution.ExecutionException {
    com.intellij.xdebugger.impl.XDebugSessionImpl session =
      new com.intellij.xdebugger.impl.XDebugSessionImpl(environment.getProject(), environment, environment.getRunProfile());
    try {
      session.init(s -> {
        try {
          return starter.start(s);
        }
        catch (com.intellij.execution.ExecutionException e) {
          throw new IllegalStateException(e);
        }
      });
    }
    catch (IllegalStateException e) {
      if (e.getCause() instanceof com.intellij.execution.ExecutionException cause) throw cause;
      throw e;
    }
    synchronized (this) {
      mySessions.add(session);
    }
    return session;
  }

  /** The debug processes of the running sessions that are of the class. */
  public synchronized <T extends XDebugProcess> @NotNull List<T> getDebugProcesses(@NotNull Class<T> processClass) {
    List<T> result = new ArrayList<>();
    for (XDebugSession session : mySessions) {
      if (!session.isStopped() && processClass.isInstance(session.getDebugProcess())) result.add(processClass.cast(session.getDebugProcess()));
    }
    return result;
  }
}
