// Stand-in for the Python plug-in's PyFrameAccessor: evaluates Python code in a running console or debugger frame.
package com.jetbrains.python.debugger;

import org.jetbrains.annotations.NotNull;

public interface PyFrameAccessor {
  @NotNull PyDebugValue evaluate(@NotNull String expression, boolean execute, boolean doTrunc);
}
