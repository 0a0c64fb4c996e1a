// Stand-in for the host platform's ProcessHandler: what the IDE holds of a running process (listeners, end, stop, user data).
package com.intellij.execution.process;

import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

public abstract class ProcessHandler extends UserDataHolderBase {
  public abstract void addProcessListener(@NotNull ProcessListener listener);

  public abstract void startNotify();

  public abstract boolean isProcessTerminated();

  public abstract void destroyProcess();
}
