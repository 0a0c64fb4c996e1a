// Stand-in for the host Java debugger's DebugProcessImpl: the debug process over a JDI virtual machine, its manager thread, context and listeners.
package com.intellij.debugger.engine;

import com.intellij.debugger.engine.requests.RequestManagerImpl;
import com.intellij.debugger.impl.DebuggerContextImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.xdebugger.XDebugProcess;
import com.sun.jdi.VirtualMachine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DebugProcessImpl extends UserDataHolderBase implements DebugProcess {
  private final Project myProject;
  private final GlobalSearchScope mySearchScope;
  private final DebuggerManagerThreadImpl myManagerThread = new DebuggerManagerThreadImpl();
  private final RequestManagerImpl myRequestManager;
  /**
   * These listeners are only stored: no code here calls resumed or processDetached on them,
   * whereas the platform's debug process notifies its listeners when the debuggee resumes or
   * detaches.
   */
  private final List<DebugProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final DebuggerContextImpl myDebuggerContext;
  private CompoundPositionManager myPositionManager;

  public DebugProcessImpl(@NotNull Project project, @NotNull GlobalSearchScope searchScope, @Nullable VirtualMachine virtualMachine) {
    myProject = project;
    mySearchScope = searchScope;
    myRequestManager = new RequestManagerImpl(virtualMachine);
    myDebuggerContext = new DebuggerContextImpl(this, null, null);
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull GlobalSearchScope getSearchScope() {
    return mySearchScope;
  }

  @Override
  public @NotNull RequestManagerImpl getRequestsManager() {
    return myRequestManager;
  }

  @Override
  public void addDebugProcessListener(@NotNull DebugProcessListener listener) {
    myListeners.add(listener);
  }

  /** The position managers of the registered factories, made on first use. */
  public synchronized @NotNull CompoundPositionManager getPositionManager() {
    if (myPositionManager == null) myPositionManager = new CompoundPositionManager(this);
    return myPositionManager;
  }

  public @NotNull DebuggerManagerThreadImpl getManagerThread() {
    return myManagerThread;
  }

  public @NotNull DebuggerContextImpl getDebuggerContext() {
    return myDebuggerContext;
  }

  /** The debugger session's process: the stand-in runs none. */
  public @Nullable XDebugProcess getXdebugProcess() {
    return null;
  }
}
