// Stand-in for the host Java debugger's DebuggerCommandImpl: a command that the debugger's manager thread runs.
package com.intellij.debugger.engine.events;

import com.intellij.debugger.impl.PrioritizedTask;
import com.intellij.openapi.diagnostic.Logger;

public abstract class DebuggerCommandImpl implements PrioritizedTask {
  private static final Logger LOG = Logger.getInstance(DebuggerCommandImpl.class);

  protected abstract void action() throws Exception;

  @Override
  public Priority getPriority() {
    return Priority.LOW;
  }

  public final void run() {
    try {
      action();
    }
    catch (Exception e) {
      LOG.error(e);
    }
  }
}
