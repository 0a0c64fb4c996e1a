// Stand-in for the DevTools protocol client's Runtime.CallFrame: one frame of a stack trace the VM reported.
package org.jetbrains.wip.protocol.runtime;

import org.jetbrains.annotations.NotNull;

public interface CallFrameValue {
  @NotNull String functionName();

  @NotNull String scriptId();

  @NotNull String url();

  /** 0-based */
  int getLineNumber();

  /** 0-based */
  int getColumnNumber();
}
