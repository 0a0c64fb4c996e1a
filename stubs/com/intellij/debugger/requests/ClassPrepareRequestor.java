// Stand-in for the host Java debugger's ClassPrepareRequestor: told when a class it asked for is prepared in the debuggee.
package com.intellij.debugger.requests;

import com.intellij.debugger.engine.DebugProcess;
import com.sun.jdi.ReferenceType;

public interface ClassPrepareRequestor {
  void processClassPrepare(DebugProcess debuggerProcess, ReferenceType referenceType);
}
