// Stand-in for the host debugger framework's XSuspendContext: the state of a paused program (its threads).
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class XSuspendContext {
  public @Nullable XExecutionStack getActiveExecutionStack() {
    return null;
  }

  public XExecutionStack @NotNull [] getExecutionStacks() {
    XExecutionStack stack = getActiveExecutionStack();
    return stack == null ? new XExecutionStack[0] : new XExecutionStack[]{stack};
  }


  public interface XExecutionStackContainer extends org.jetbrains.concurrency.Obsolescent {
    void addExecutionStack(@NotNull List<? extends XExecutionStack> executionStacks, boolean last);

    void errorOccurred(@NotNull String errorMessage);
  }
}
