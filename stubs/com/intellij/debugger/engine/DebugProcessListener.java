// Stand-in for the host Java debugger's DebugProcessListener: told when the debuggee resumes or detaches.
package com.intellij.debugger.engine;

public interface DebugProcessListener extends java.util.EventListener {
  default void resumed(SuspendContext suspendContext) {
  }

  default void processDetached(DebugProcess process, boolean closedByUser) {
  }
}
