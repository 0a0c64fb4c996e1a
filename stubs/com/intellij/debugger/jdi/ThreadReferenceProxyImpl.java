// Stand-in for the host Java debugger's ThreadReferenceProxyImpl: a debuggee thread.
package com.intellij.debugger.jdi;

import com.sun.jdi.ThreadReference;
import org.jetbrains.annotations.NotNull;

public final class ThreadReferenceProxyImpl {
  private final ThreadReference myThreadReference;

  public ThreadReferenceProxyImpl(@NotNull ThreadReference threadReference) {
    myThreadReference = threadReference;
  }

  public @NotNull ThreadReference getThreadReference() {
    return myThreadReference;
  }
}
