// Stand-in for the host Java debugger's StackFrameProxyImpl: a frame of a paused debuggee thread and its visible variables.
package com.intellij.debugger.jdi;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.StackFrame;
import com.sun.jdi.Value;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StackFrameProxyImpl {
  private final ThreadReferenceProxyImpl myThreadProxy;
  private final StackFrame myStackFrame;

  public StackFrameProxyImpl(@NotNull ThreadReferenceProxyImpl threadProxy, @NotNull StackFrame stackFrame) {
    myThreadProxy = threadProxy;
    myStackFrame = stackFrame;
  }

  public @NotNull ThreadReferenceProxyImpl threadProxy() {
    return myThreadProxy;
  }

  public @NotNull StackFrame getStackFrame() {
    return myStackFrame;
  }

  /**
   * No manager-thread check here, unlike the platform's proxy, which asserts it runs on the
   * debugger manager thread.
   */
  public @Nullable LocalVariableProxyImpl visibleVariableByName(@NotNull String name) throws AbsentInformationException {
    LocalVariable variable = myStackFrame.visibleVariableByName(name);
    return variable == null ? null : new LocalVariableProxyImpl(variable);
  }

  public @Nullable Value getValue(@NotNull LocalVariableProxyImpl variable) {
    return myStackFrame.getValue(variable.getVariable());
  }

  public @Nullable Value visibleValueByName(@NotNull String name) throws AbsentInformationException {
    LocalVariableProxyImpl variable = visibleVariableByName(name);
    return variable == null ? null : getValue(variable);
  }
}
