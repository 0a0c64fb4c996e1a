// Stand-in for the DevTools protocol client's Runtime.StackTrace: the frames of a console call or exception, with the async trace before them.
package org.jetbrains.wip.protocol.runtime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface StackTraceValue {
  @NotNull List<CallFrameValue> callFrames();

  /** What started the async part, e.g. "Promise.then". */
  @Nullable String getDescription();

  @Nullable StackTraceValue getParent();
}
