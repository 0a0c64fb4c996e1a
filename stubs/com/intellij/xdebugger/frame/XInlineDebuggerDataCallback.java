// Stand-in for the host debugger framework's XInlineDebuggerDataCallback: receives the positions where a value is shown inline.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;
import org.jetbrains.annotations.Nullable;

public abstract class XInlineDebuggerDataCallback {
  public abstract void computed(@Nullable XSourcePosition position);
}
