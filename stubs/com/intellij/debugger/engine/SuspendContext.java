// Stand-in for the host Java debugger's SuspendContext: one pause of the debuggee.
package com.intellij.debugger.engine;

public interface SuspendContext {
  DebugProcess getDebugProcess();
}
