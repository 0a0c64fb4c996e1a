// Stand-in for the host Java debugger's LocalVariableProxyImpl: a local variable of a debuggee frame.
package com.intellij.debugger.jdi;

import com.sun.jdi.LocalVariable;
import org.jetbrains.annotations.NotNull;

public final class LocalVariableProxyImpl {
  private final LocalVariable myVariable;

  public LocalVariableProxyImpl(@NotNull LocalVariable variable) {
    myVariable = variable;
  }

  public @NotNull LocalVariable getVariable() {
    return myVariable;
  }
}
